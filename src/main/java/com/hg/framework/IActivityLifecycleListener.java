package com.hg.framework;

/**
 * Receives the lifecycle events of the game's activity through PluginRegistry.
 */
public interface IActivityLifecycleListener {

	void onCreate();

	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();
}
