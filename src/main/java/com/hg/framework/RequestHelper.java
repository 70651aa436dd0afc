/*
 * Connects Google Play Games game requests to the framework's SocialGamingManager events. It opens
 * the inbox and send screens, loads, accepts and dismisses requests, and turns each GameRequest
 * into a SocialGamingRequest. Calls go out through the backend's API client. Answers return either
 * as asynchronous result callbacks or through onRequestInboxClosed and onSendRequestUIClosed,
 * which the backend must route using the request codes it supplies for those screens. Every event
 * is tagged with the backend's module identifier; with debug logging on, each handler collects its
 * details in a StringBuffer and logs them as one message.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.GameRequestBuffer;
import com.google.android.gms.games.request.Requests;

import java.util.ArrayList;
import java.util.Set;

public class RequestHelper {

	//****************************************************************************
	// Member Variables
	//****************************************************************************

	private SocialGamingBackendGooglePlay mBackend;

	/**
	 * Set once in the constructor; when true, the handlers build and write multi-line debug
	 * messages, including per-request details.
	 */
	private boolean mEnableDebugLogs;

	//****************************************************************************
	// Constructor
	//****************************************************************************

	public RequestHelper(SocialGamingBackendGooglePlay backend, boolean enableLogs) {
		mBackend = backend;
		mEnableDebugLogs = enableLogs;
	}

	//****************************************************************************
	// Native Request Methods
	//****************************************************************************

	public void showRequests() {
		// The inbox result comes back through onRequestInboxClosed, so this request code must be
		// the one the backend matches to that listener.
		Intent intent = Games.Requests.getInboxIntent(mBackend.getApiClient());
		FrameworkWrapper.getActivity().startActivityForResult(intent, mBackend.getShowRequestInboxRequestCode());
	}

	/**
	 * Opens the platform send screen rather than sending directly; the outcome is reported later
	 * by onSendRequestUIClosed, except for an oversized payload, which fails here without showing
	 * any screen.
	 */
	public void sendRequest(
			SocialGamingRequest.RequestType requestType,
			byte[] requestData,
			byte[] iconData,
			String requestText) {

		// Any value other than GIFT, null included, becomes a wish request.
		int mappedRequest = requestType == SocialGamingRequest.RequestType.GIFT
				? GameRequest.TYPE_GIFT : GameRequest.TYPE_WISH;

		// A missing payload is sent as an empty array, which passes the size check below.
		if (requestData == null) {
			requestData = new byte[0];
		}

		Bitmap icon = null;
		// A decoding failure is only logged; the null icon then falls through to the app's
		// drawable named icon.
		if (iconData != null) {
			icon = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
			if (icon == null) {
				FrameworkWrapper.logError("SocialGamingBackendGooglePlay: Failed to decode Icon Data: " + iconData.length);
			}
		}
		Activity activity = FrameworkWrapper.getActivity();
		if (icon == null) {
			// The drawable is looked up by name at run time; getIdentifier returns 0 when the
			// package has no drawable of that name.
			int resId = activity.getResources().getIdentifier("icon", "drawable", activity.getPackageName());
			icon = BitmapFactory.decodeResource(activity.getResources(), resId);
		}
		// The failure flag is false, the same value onSendRequestUIClosed passes for any result
		// other than a user cancel.
		if (requestData.length > Games.Requests.getMaxPayloadSize(mBackend.getApiClient())) {
			SocialGamingManager.fireOnFailedToSendRequest(mBackend.getModuleIdentifier(), false);
		} else {
			// -1 uses the default request lifetime
			Intent intent = Games.Requests.getSendIntent(mBackend.getApiClient(), mappedRequest, requestData, -1, icon, requestText);
			activity.startActivityForResult(intent, mBackend.getSendRequestRequestCode());
		}
	}

	/**
	 * Loads inbound requests when queryInbox is true and outbound ones otherwise, then fires
	 * either one failure or one list with gifts before wishes; queryInbox is echoed in both events
	 * so listeners know which direction answered.
	 */
	public void getRequests(final boolean queryInbox) {
		PendingResult<Requests.LoadRequestsResult> result =
				Games.Requests.loadRequests(
						mBackend.getApiClient(),
						queryInbox ? Games.Requests.REQUEST_DIRECTION_INBOUND : Games.Requests.REQUEST_DIRECTION_OUTBOUND,
						GameRequest.TYPE_ALL,
						1);
		result.setResultCallback(new ResultCallback<Requests.LoadRequestsResult>() {
			@Override
			public void onResult(Requests.LoadRequestsResult result) {
				// Created on every result but only filled and logged when debug logging is on.
				StringBuffer logBuffer = new StringBuffer();
				if (mEnableDebugLogs) {
					logBuffer.append("SocialGamingBackendGooglePlay(): onRequestsLoaded()\n");
					logBuffer.append("    StatusCode: " + result.getStatus().getStatusCode() + "\n" );
					logBuffer.append("    Thread: " + FrameworkWrapper.getThreadInfo());
				}

				int statusCode = result.getStatus().getStatusCode();
				if (statusCode != GamesStatusCodes.STATUS_OK) {
					SocialGamingManager.fireOnFailedToReceiveRequests(mBackend.getModuleIdentifier(), queryInbox);
					if (mEnableDebugLogs) {
						FrameworkWrapper.logDebug(logBuffer.toString());
					}
				} else {
					ArrayList<SocialGamingRequest> requestList = new ArrayList<SocialGamingRequest>();

					// Two passes, gifts when i is 0 and wishes when i is 1, so the combined list
					// keeps that order; a type whose buffer is null is skipped.
					for(int i=0; i<2; i++) {
						GameRequestBuffer buffer = null;
						if (i == 0) {
							buffer = result.getRequests(GameRequest.TYPE_GIFT);
						} else {
							buffer = result.getRequests(GameRequest.TYPE_WISH);
						}
						if (buffer != null) {
							int requestCount = buffer.getCount();
							if (mEnableDebugLogs) {
								logBuffer.append("\n    RequestCount (" + ( i == 0 ? "Gifts): " : "Wishes): ")  + requestCount);
							}
							for(int k=0; k<requestCount; k++) {
								GameRequest request = buffer.get(k);
								if (mEnableDebugLogs) {
									logBuffer.append("\n    Request: " + request.getRequestId());
									logBuffer.append("\n      Type: " + (request.getType() == GameRequest.TYPE_GIFT ? "Gift" : "Wish"));
									logBuffer.append("\n      Sender: " + request.getSender().getDisplayName() + "(" + request.getSender().getPlayerId() + ")");
									logBuffer.append("\n      Data Size: " + (request.getData() == null ? "0" : request.getData().length));
									// Logs the consumed flag for the first recipient only.
									logBuffer.append("\n      Consumed: " + request.isConsumed(request.getRecipients().get(0).getPlayerId()));
								}
								requestList.add(createRequest(request));
							}
							// Each buffer is closed once all its entries have been converted into
							// SocialGamingRequest objects.
							buffer.close();
						}
					}
					if (mEnableDebugLogs) {
						FrameworkWrapper.logDebug(logBuffer.toString());
					}
					SocialGamingManager.fireOnReceivedRequests(mBackend.getModuleIdentifier(), queryInbox, requestList);
				}
			}
		});
	}

	/**
	 * A null or whitespace-only identifier fails at once without calling the service; otherwise
	 * the answer arrives in the callback below.
	 */
	public void acceptRequest(final String requestIdentifier) {
		if (requestIdentifier == null || requestIdentifier.trim().length() == 0) {
			SocialGamingManager.fireOnFailedToAcceptRequest(mBackend.getModuleIdentifier(), requestIdentifier);
		} else {
			Games.Requests.acceptRequest(mBackend.getApiClient(), requestIdentifier)
			.setResultCallback(new ResultCallback<Requests.UpdateRequestsResult>() {
				@Override
				public void onResult(Requests.UpdateRequestsResult result) {
					Set<String> requests = result.getRequestIds();
					// A call that fails as a whole carries no identifiers and is one failure.
					if (requests.isEmpty()) {
						SocialGamingManager.fireOnFailedToAcceptRequest(mBackend.getModuleIdentifier(), requestIdentifier);
					}
					// An outcome of 0 counts as success; each event carries the identifier that
					// was passed in, not the one from the result, so several returned identifiers
					// give several events for the same identifier.
					for(String request: requests) {
						if (result.getRequestOutcome(request) == 0) {
							SocialGamingManager.fireOnRequestAccepted(mBackend.getModuleIdentifier(), requestIdentifier);
						} else {
							SocialGamingManager.fireOnFailedToAcceptRequest(mBackend.getModuleIdentifier(), requestIdentifier);
						}
					}
				}
			});
		}
	}

	/**
	 * Same shape as acceptRequest: blank input fails at once, and one event fires per returned
	 * identifier, or one failure when none is returned.
	 */
	public void dismissRequest(final String requestIdentifier) {
		if (requestIdentifier == null || requestIdentifier.trim().length() == 0) {
			SocialGamingManager.fireOnFailedToDismissRequest(mBackend.getModuleIdentifier(), requestIdentifier);
		} else {
			Games.Requests.dismissRequest(mBackend.getApiClient(), requestIdentifier)
			.setResultCallback(new ResultCallback<Requests.UpdateRequestsResult>() {
				@Override
				public void onResult(Requests.UpdateRequestsResult result) {
					Set<String> requests = result.getRequestIds();
					if (requests.isEmpty()) {
						SocialGamingManager.fireOnFailedToDismissRequest(mBackend.getModuleIdentifier(), requestIdentifier);
					}
					for(String request: requests) {
						if (result.getRequestOutcome(request) == 0) {
							SocialGamingManager.fireOnRequestDismissed(mBackend.getModuleIdentifier(), requestIdentifier);
						} else {
							SocialGamingManager.fireOnFailedToDismissRequest(mBackend.getModuleIdentifier(), requestIdentifier);
						}
					}
				}
			});
		}
	}

	//****************************************************************************
	// Native Request Listeners
	//****************************************************************************

	public void onRequestInboxClosed(int resultCode, Intent data) {
		if (mEnableDebugLogs) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("SocialGamingBackendGooglePlay(): onRequestInboxClosed()\n");
			buffer.append("    StatusCode: " + resultCode + "\n");
			buffer.append("    Thread: " + FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}

		// Fires for every result code, and always before any selection event, so listeners see the
		// screen close first.
		SocialGamingManager.fireOnSocialGamingUIClosed(mBackend.getModuleIdentifier());

		// Only RESULT_OK can come with an intent that holds selected requests.
		if (resultCode == Activity.RESULT_OK && data != null) {

			// Request Selection
			onRequestsSelected(Games.Requests.getGameRequestsFromInboxResponse(data), false);
		}
	}

	/**
	 * Receives the send screen's result; as in the inbox listener, the UI-closed event fires
	 * before the send outcome.
	 */
	public void onSendRequestUIClosed(int resultCode, Intent data) {
		if (mEnableDebugLogs) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("SocialGamingBackendGooglePlay(): onSendRequestUIClosed()\n");
			buffer.append("    StatusCode: " + resultCode + "\n");
			buffer.append("    Thread: " + FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}

		SocialGamingManager.fireOnSocialGamingUIClosed(mBackend.getModuleIdentifier());

		// Only RESULT_OK counts as sent; the failure event gets true only for RESULT_CANCELED, and
		// any other code, such as 10007, is a failure with false.
		if (resultCode != Activity.RESULT_OK) {
			SocialGamingManager.fireOnFailedToSendRequest(mBackend.getModuleIdentifier(), resultCode == Activity.RESULT_CANCELED);
		} else {
			SocialGamingManager.fireOnRequestSent(mBackend.getModuleIdentifier());
		}
	}

	/**
	 * Forwards a removal notice unchanged, tagged with the module identifier.
	 */
	public void onRequestRemoved(String requestIdentifier) {
		SocialGamingManager.fireOnRequestRemoved(mBackend.getModuleIdentifier(), requestIdentifier);
	}

	/**
	 * Converts the incoming request first, which also passes its sender and recipients to the
	 * backend's createNativePlayer, and then announces it.
	 */
	public void onRequestReceived(GameRequest request) {
		SocialGamingManager.fireOnRequestReceived(mBackend.getModuleIdentifier(), createRequest(request));
	}

	/**
	 * The inbox listener calls this with silent set to false; null or empty input fires no event
	 * and only writes the debug log.
	 */
	public void onRequestsSelected(ArrayList<GameRequest> gameRequests, boolean silent) {
		StringBuffer buffer = null;
		if (mEnableDebugLogs) {
			buffer = new StringBuffer();
			buffer.append("SocialGamingBackendGooglePlay(): onRequestsSelected()\n");
			buffer.append("    Request Count: " + (gameRequests != null ? gameRequests.size() : "0") + "\n");
			buffer.append("    Thread: " + FrameworkWrapper.getThreadInfo());
		}
		if (gameRequests != null && gameRequests.size() > 0) {
			ArrayList<SocialGamingRequest> requestList = new ArrayList<SocialGamingRequest>();
			for(GameRequest request: gameRequests) {
				if (mEnableDebugLogs) {
					buffer.append("\n    Request: " + request.getRequestId());
					buffer.append("\n      Type: " + (request.getType() == GameRequest.TYPE_GIFT ? "Gift" : "Wish"));
					buffer.append("\n      Sender: " + request.getSender().getDisplayName() + "(" + request.getSender().getPlayerId() + ")");
					buffer.append("\n      Data Size: " + (request.getData() == null ? "0" : request.getData().length));
					buffer.append("\n      Consumed: " + request.isConsumed(request.getRecipients().get(0).getPlayerId()));
				}
				requestList.add(createRequest(request));
			}
			SocialGamingManager.fireOnRequestsSelected(mBackend.getModuleIdentifier(), requestList, silent);
		}
		if (mEnableDebugLogs) {
			// buffer is non-null here because it was created under the same flag check above.
			FrameworkWrapper.logDebug(buffer.toString());
		}
	}

	/*************************************************************************************
	 * Private Helpers
	 ************************************************************************************/

	private SocialGamingRequest createRequest(GameRequest gameRequest) {
		// The sender and each recipient are passed to the backend's createNativePlayer before the
		// request is returned.
		SocialGamingRequest request = new SocialGamingRequest(
				mBackend.getModuleIdentifier(),
				gameRequest.getRequestId(),
				gameRequest.getSender().getPlayerId(),
				mapRequestType(gameRequest.getType()),
				gameRequest.getData());

		mBackend.createNativePlayer(gameRequest.getSender());

		for(Player recipient: gameRequest.getRecipients()) {
			String playerId = recipient.getPlayerId();
			mBackend.createNativePlayer(recipient);
			// Recipient status and consumed state are read per player id; a status other than
			// pending or accepted makes mapRecipientStatus throw and aborts the whole conversion.
			request.addRecipient(
					playerId,
					mapRecipientStatus(gameRequest.getRecipientStatus(playerId)),
					gameRequest.isConsumed(playerId));
		}
		return request;
	}

	/**
	 * Only gift and wish codes are mapped; any other code throws IllegalArgumentException, which
	 * propagates out of createRequest and its callers.
	 */
	private SocialGamingRequest.RequestType mapRequestType(int googleRequestType) {
		SocialGamingRequest.RequestType type = null;
		switch (googleRequestType) {
		case GameRequest.TYPE_GIFT:
			type = SocialGamingRequest.RequestType.GIFT;
			break;
		case GameRequest.TYPE_WISH:
			type = SocialGamingRequest.RequestType.WISH;
			break;

		default:
			throw new IllegalArgumentException("Invalid request type specified: " + googleRequestType);
		}
		return type;
	}

	/**
	 * Pending and accepted are the only statuses mapped; any other value throws
	 * IllegalArgumentException.
	 */
	private SocialGamingRequest.RecipientStatus mapRecipientStatus(int googleRecipientStatus) {
		SocialGamingRequest.RecipientStatus status = null;
		switch (googleRecipientStatus) {

		case GameRequest.RECIPIENT_STATUS_PENDING:
			status = SocialGamingRequest.RecipientStatus.RECIPIENT_STATUS_PENDING;
			break;
		case GameRequest.RECIPIENT_STATUS_ACCEPTED:
			status = SocialGamingRequest.RecipientStatus.RECIPIENT_STATUS_ACCEPTED;
			break;

		default:
			throw new IllegalArgumentException("Invalid recipient status specified: " + googleRecipientStatus);
		}
		return status;
	}
}
