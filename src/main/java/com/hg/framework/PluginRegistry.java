/*
 * Hands plug-ins request codes for activity results and forwards the activity's results, lifecycle
 * and input events to registered listeners. Registration and lookups run under the class lock.
 * Lifecycle and input events go to a copy of the list taken under that lock, and a result goes to
 * the listener read under it, so listeners run outside the lock and may register or unregister
 * from within a callback. Request codes count upward from FIRST_REQUEST_CODE.
 */
package com.hg.framework;

import android.content.Intent;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Joins the plug-ins to the game's activity: hands out request codes for activity results and
 * routes each result to the listener of its code, and passes lifecycle and input events on to the
 * listeners that plug-ins register.
 */
public class PluginRegistry {

	private static final int FIRST_REQUEST_CODE = 0x4000;

	private static int sNextRequestCode = FIRST_REQUEST_CODE;

	private static final SparseArray<IActivityResultListener> sActivityResultListeners = new SparseArray<IActivityResultListener>();

	private static final ArrayList<IActivityLifecycleListener> sActivityLifecycleListeners = new ArrayList<IActivityLifecycleListener>();

	private static final ArrayList<IInputListener> sInputListeners = new ArrayList<IInputListener>();

	/**
	 * Returns a request code that no other registered listener holds.
	 */
	public static synchronized int registerActivityResultListener(IActivityResultListener listener) {
		while (sActivityResultListeners.get(sNextRequestCode) != null) {
			sNextRequestCode++;
		}
		// Codes freed by unregister are not handed out again, because the counter only moves up; a
		// late result for a freed code therefore finds no listener instead of reaching a newer
		// one.
		int requestCode = sNextRequestCode++;
		sActivityResultListeners.put(requestCode, listener);
		return requestCode;
	}

	public static synchronized void unregisterActivityResultListener(int requestCode) {
		// Removing a code that is not registered does nothing.
		sActivityResultListeners.remove(requestCode);
	}

	public static synchronized void registerActivityLifecycleListener(IActivityLifecycleListener listener) {
		// contains compares with equals, so a listener registered twice is kept once and gets each
		// event once.
		if (!sActivityLifecycleListeners.contains(listener)) {
			sActivityLifecycleListeners.add(listener);
		}
	}

	public static synchronized void unregisterActivityLifecycleListener(IActivityLifecycleListener listener) {
		sActivityLifecycleListeners.remove(listener);
	}

	public static synchronized void registerInputListener(IInputListener listener) {
		if (!sInputListeners.contains(listener)) {
			sInputListeners.add(listener);
		}
	}

	public static synchronized void unregisterInputListener(IInputListener listener) {
		sInputListeners.remove(listener);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		IActivityResultListener listener;
		synchronized (PluginRegistry.class) {
			// Only the lookup is locked; the listener is called after the lock is released.
			listener = sActivityResultListeners.get(requestCode);
		}
		// A result whose request code has no registered listener is dropped.
		if (listener != null) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void onCreate() {
		// Listeners are called in registration order, on the thread that delivers the activity
		// event.
		for (IActivityLifecycleListener listener : lifecycleListeners()) {
			listener.onCreate();
		}
	}

	public static void onStart() {
		for (IActivityLifecycleListener listener : lifecycleListeners()) {
			listener.onStart();
		}
	}

	public static void onRestart() {
		for (IActivityLifecycleListener listener : lifecycleListeners()) {
			listener.onRestart();
		}
	}

	public static void onResume() {
		for (IActivityLifecycleListener listener : lifecycleListeners()) {
			listener.onResume();
		}
	}

	public static void onPause() {
		for (IActivityLifecycleListener listener : lifecycleListeners()) {
			listener.onPause();
		}
	}

	public static void onStop() {
		for (IActivityLifecycleListener listener : lifecycleListeners()) {
			listener.onStop();
		}
	}

	public static void onDestroy() {
		for (IActivityLifecycleListener listener : lifecycleListeners()) {
			listener.onDestroy();
		}
	}

	public static void onKeyDown(int keyCode, KeyEvent event) {
		// Every input listener sees every key and motion event; nothing here lets one listener
		// stop the event from reaching the others.
		for (IInputListener listener : inputListeners()) {
			listener.onKeyDown(keyCode, event);
		}
	}

	public static void onKeyUp(int keyCode, KeyEvent event) {
		for (IInputListener listener : inputListeners()) {
			listener.onKeyUp(keyCode, event);
		}
	}

	public static void onGenericMotionEvent(MotionEvent event) {
		for (IInputListener listener : inputListeners()) {
			listener.onGenericMotionEvent(event);
		}
	}

	// copies, so that a listener may unregister itself while the event is handed on
	private static synchronized ArrayList<IActivityLifecycleListener> lifecycleListeners() {
		// The copy is taken under the lock, so a loop never sees the list change; a listener added
		// during an event is first called on the next event.
		return new ArrayList<IActivityLifecycleListener>(sActivityLifecycleListeners);
	}

	private static synchronized ArrayList<IInputListener> inputListeners() {
		return new ArrayList<IInputListener>(sInputListeners);
	}
}
