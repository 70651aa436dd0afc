package com.hg.framework;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands native callbacks to the game. In the shipped game the JNI glue registers the listener.
 */
public class NativeMessageHandler {

	public interface Listener {

		void nativeCallback(int callbackObject, int callbackMethod, String data);
	}

	private static final CopyOnWriteArrayList<Listener> sListeners = new CopyOnWriteArrayList<Listener>();

	public static void addListener(Listener listener) {
		sListeners.addIfAbsent(listener);
	}

	public static void removeListener(Listener listener) {
		sListeners.remove(listener);
	}

	public static void fireNativeCallback(int callbackObject, int callbackMethod, String data) {
		for (Listener listener : sListeners) {
			listener.nativeCallback(callbackObject, callbackMethod, data);
		}
	}
}
