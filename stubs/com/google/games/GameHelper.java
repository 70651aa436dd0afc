// Stand-in for the Google Play Games sign-in helper (not rebuilt): signs the in-memory game
// service's account in on the main thread (or reports that sign-in failed), keeps the requests and
// the quest of the notification the game was opened from, reconnects on start after a sign-in and
// disconnects on stop, and signs out when a games UI closes with RESULT_RECONNECT_REQUIRED.
package com.google.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GameService;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.request.GameRequest;

import java.util.ArrayList;

public class GameHelper {

	/** The result code of a games UI in which the player signed out. */
	public static final int RESULT_RECONNECT_REQUIRED = 10001;

	public interface GameHelperListener {
		void onSignInSucceeded(GameHelper helper);

		void onSignInFailed();

		void onSignOut();

		void onClosedUI();

		void onPlayServicesWillStop();
	}

	private final GameHelperListener mListener;
	private final GoogleApiClient mApiClient = new GoogleApiClient();
	private boolean mConnectOnStart;
	private ArrayList<GameRequest> mRequests;
	private Quest mQuest;

	public GameHelper(GameHelperListener listener) {
		mListener = listener;
	}

	public GoogleApiClient getApiClient() {
		return mApiClient;
	}

	public boolean isSignedIn() {
		return mApiClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		mConnectOnStart = true;
		connect();
	}

	public void signOut() {
		mConnectOnStart = false;
		mApiClient.disconnect();
	}

	public ArrayList<GameRequest> getRequests() {
		return mRequests;
	}

	public Quest getQuest() {
		return mQuest;
	}

	public void clearQuest() {
		mQuest = null;
	}

	public void checkForSignOut(int resultCode) {
		if (resultCode == RESULT_RECONNECT_REQUIRED && isSignedIn()) {
			signOut();
			mListener.onSignOut();
		}
	}

	public void onStart() {
		if (mConnectOnStart && !isSignedIn()) {
			connect();
		}
	}

	public void onStop() {
		if (isSignedIn()) {
			mListener.onPlayServicesWillStop();
			mApiClient.disconnect();
		}
	}

	private void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!GameService.signIn()) {
					mConnectOnStart = false;
					mListener.onSignInFailed();
					return;
				}
				mApiClient.connect();
				mRequests = GameService.takeLaunchRequests();
				mQuest = GameService.takeLaunchQuest();
				mListener.onSignInSucceeded(GameHelper.this);
			}
		});
	}
}
