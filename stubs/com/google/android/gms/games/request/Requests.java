// Stand-in for Google Play Games' Requests API over the in-memory game service: players send
// gifts and wishes to each other (send(), for the run's other players); the signed-in player's
// inbox holds the pending requests sent to it, its outbox the requests it sent; accepting or
// dismissing takes a request out of the inbox; arrivals and removals reach the registered
// listener on the main thread. The inbox and send UIs are plain intents; the inbox UI answers
// with the chosen request ids in EXTRA_REQUESTS.
package com.google.android.gms.games.request;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GameService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class Requests {

	public static final int REQUEST_DIRECTION_INBOUND = 0;
	public static final int REQUEST_DIRECTION_OUTBOUND = 1;

	public static final String ACTION_SHOW_INBOX = "com.google.android.gms.games.SHOW_REQUEST_INBOX";
	public static final String ACTION_SEND_REQUEST = "com.google.android.gms.games.SEND_REQUEST";
	public static final String EXTRA_REQUESTS = "requests";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_DATA = "data";
	public static final String EXTRA_DESCRIPTION = "description";

	private static final int MAX_PAYLOAD_SIZE = 2048;

	public interface LoadRequestsResult extends Result {
		GameRequestBuffer getRequests(int requestType);
	}

	public interface UpdateRequestsResult extends Result {
		Set<String> getRequestIds();
		int getRequestOutcome(String requestId);
	}

	private static final LinkedHashMap<String, GameRequest> sRequests = new LinkedHashMap<String, GameRequest>();
	private static int sNextRequestId;
	private static OnRequestReceivedListener sListener;

	/** A player of the run sends a request; the signed-in player, if a recipient, gets it at once. */
	public static GameRequest send(String senderId, int type, byte[] data, String... recipientIds) {
		final GameRequest request = new GameRequest("request-" + (++sNextRequestId), GameService.getPlayer(senderId), type, data);
		for (String recipientId : recipientIds) {
			request.addRecipient(GameService.getPlayer(recipientId));
		}
		sRequests.put(request.getRequestId(), request);
		final OnRequestReceivedListener listener = sListener;
		if (listener != null && request.isPendingFor(GameService.accountId())) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onRequestReceived(request);
				}
			});
		}
		return request;
	}

	/** The request is gone (it expired, or was used on another device). */
	public static void remove(final String requestId) {
		final OnRequestReceivedListener listener = sListener;
		if (sRequests.remove(requestId) != null && listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onRequestRemoved(requestId);
				}
			});
		}
	}

	public static GameRequest find(String requestId) {
		return sRequests.get(requestId);
	}

	public static void clear() {
		sRequests.clear();
		sListener = null;
	}

	public void registerRequestListener(GoogleApiClient client, OnRequestReceivedListener listener) {
		GameService.currentPlayer(client);
		sListener = listener;
	}

	public void unregisterRequestListener(GoogleApiClient client) {
		GameService.currentPlayer(client);
		sListener = null;
	}

	public Intent getInboxIntent(GoogleApiClient client) {
		GameService.currentPlayer(client);
		return new Intent(ACTION_SHOW_INBOX);
	}

	public int getMaxPayloadSize(GoogleApiClient client) {
		return MAX_PAYLOAD_SIZE;
	}

	public Intent getSendIntent(GoogleApiClient client, int type, byte[] data, int requestLifetimeDays, Bitmap icon, String description) {
		GameService.currentPlayer(client);
		return new Intent(ACTION_SEND_REQUEST).putExtra(EXTRA_TYPE, type).putExtra(EXTRA_DATA, data)
				.putExtra(EXTRA_DESCRIPTION, description).putExtra("icon", icon);
	}

	public PendingResult<LoadRequestsResult> loadRequests(GoogleApiClient client, int requestDirection, int requestTypes, int sortOrder) {
		String playerId = GameService.currentPlayer(client).getPlayerId();
		final Status status = GameService.status(true);
		final ArrayList<GameRequest> requests = new ArrayList<GameRequest>();
		for (GameRequest request : sRequests.values()) {
			boolean inDirection = requestDirection == REQUEST_DIRECTION_INBOUND ? request.isPendingFor(playerId)
					: request.getSender().getPlayerId().equals(playerId);
			if (inDirection && (request.getType() & requestTypes) != 0) {
				requests.add(request);
			}
		}
		return new PendingResult<LoadRequestsResult>(new LoadRequestsResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public GameRequestBuffer getRequests(int requestType) {
				ArrayList<GameRequest> ofType = new ArrayList<GameRequest>();
				for (GameRequest request : requests) {
					if (request.getType() == requestType) {
						ofType.add(request);
					}
				}
				return status.getStatusCode() == 0 ? new GameRequestBuffer(ofType) : null;
			}
		});
	}

	public PendingResult<UpdateRequestsResult> acceptRequest(GoogleApiClient client, String requestId) {
		return update(client, requestId, true);
	}

	public PendingResult<UpdateRequestsResult> dismissRequest(GoogleApiClient client, String requestId) {
		return update(client, requestId, false);
	}

	public ArrayList<GameRequest> getGameRequestsFromInboxResponse(Intent data) {
		ArrayList<GameRequest> requests = new ArrayList<GameRequest>();
		ArrayList<String> requestIds = data.getStringArrayListExtra(EXTRA_REQUESTS);
		if (requestIds != null) {
			for (String requestId : requestIds) {
				if (sRequests.containsKey(requestId)) {
					requests.add(sRequests.get(requestId));
				}
			}
		}
		return requests;
	}

	/** Outcome 0 when the request was pending in the player's inbox, 1 otherwise. */
	private PendingResult<UpdateRequestsResult> update(GoogleApiClient client, final String requestId, boolean accept) {
		String playerId = GameService.currentPlayer(client).getPlayerId();
		final Status status = GameService.status(true);
		GameRequest request = sRequests.get(requestId);
		final int outcome = status.getStatusCode() == 0 && request != null && request.isPendingFor(playerId) ? 0 : 1;
		if (outcome == 0 && accept) {
			request.mRecipientStatus.put(playerId, GameRequest.RECIPIENT_STATUS_ACCEPTED);
		} else if (outcome == 0) {
			request.mDismissedBy.add(playerId);
		}
		return new PendingResult<UpdateRequestsResult>(new UpdateRequestsResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public Set<String> getRequestIds() {
				// a call that fails as a whole carries no request identifiers
				return status.getStatusCode() == 0 ? Collections.singleton(requestId) : Collections.<String>emptySet();
			}

			@Override
			public int getRequestOutcome(String id) {
				return outcome;
			}
		});
	}
}
