package com.hg.framework;

import android.content.Intent;

import com.google.games.GameHelper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one GameHelper for the game's activity, shared by the clients that attach to it. The
 * helper follows the activity's start and stop, and its events are relayed to every attached
 * client. A UI started with getUnusedResultCode() closes into this wrapper, which lets the helper
 * check for a sign-out and tells the clients that the UI closed.
 */
public class GooglePlayServicesWrapper implements GameHelper.GameHelperListener, IActivityResultListener, IActivityLifecycleListener {

	private static GooglePlayServicesWrapper sInstance;

	private final CopyOnWriteArrayList<GameHelper.GameHelperListener> mClients = new CopyOnWriteArrayList<GameHelper.GameHelperListener>();

	private GameHelper mGameHelper;

	private int mUnusedResultCode;

	public static synchronized GooglePlayServicesWrapper getInstance() {
		if (sInstance == null) {
			sInstance = new GooglePlayServicesWrapper();
		}
		return sInstance;
	}

	/**
	 * The helper is made for the first client and dropped, disconnected, after the last one
	 * detached.
	 */
	public GameHelper attachClient(GameHelper.GameHelperListener client) {
		if (mGameHelper == null) {
			mGameHelper = new GameHelper(this);
			mUnusedResultCode = PluginRegistry.registerActivityResultListener(this);
			PluginRegistry.registerActivityLifecycleListener(this);
		}
		mClients.addIfAbsent(client);
		return mGameHelper;
	}

	public void detachClient(GameHelper.GameHelperListener client) {
		mClients.remove(client);
		if (mClients.isEmpty() && mGameHelper != null) {
			PluginRegistry.unregisterActivityLifecycleListener(this);
			PluginRegistry.unregisterActivityResultListener(mUnusedResultCode);
			mGameHelper.onStop();
			mGameHelper = null;
		}
	}

	/**
	 * A request code that no other listener holds; a UI started with it closes into this wrapper.
	 */
	public int getUnusedResultCode() {
		return mUnusedResultCode;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mGameHelper.checkForSignOut(resultCode);
		onClosedUI();
	}

	// -----------------------------------------------------------------
	// GameHelperListener interface, relayed to every client
	// -----------------------------------------------------------------

	@Override
	public void onSignInSucceeded(GameHelper helper) {
		for (GameHelper.GameHelperListener client : mClients) {
			client.onSignInSucceeded(helper);
		}
	}

	@Override
	public void onSignInFailed() {
		for (GameHelper.GameHelperListener client : mClients) {
			client.onSignInFailed();
		}
	}

	@Override
	public void onSignOut() {
		for (GameHelper.GameHelperListener client : mClients) {
			client.onSignOut();
		}
	}

	@Override
	public void onClosedUI() {
		for (GameHelper.GameHelperListener client : mClients) {
			client.onClosedUI();
		}
	}

	@Override
	public void onPlayServicesWillStop() {
		for (GameHelper.GameHelperListener client : mClients) {
			client.onPlayServicesWillStop();
		}
	}

	// -----------------------------------------------------------------
	// IActivityLifecycleListener interface
	// -----------------------------------------------------------------

	@Override
	public void onCreate() {
	}

	@Override
	public void onStart() {
		mGameHelper.onStart();
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
		mGameHelper.onStop();
	}

	@Override
	public void onDestroy() {
	}
}
