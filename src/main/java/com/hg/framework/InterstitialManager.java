/*
 * Keeps one interstitial backend per module identifier. create builds it through BackendFactory,
 * initializes it and stores it. Request, readiness and show calls are forwarded to it. The backend
 * reports results through the fire methods, which call every registered listener. For an unknown
 * identifier the forwarding calls do nothing, and readiness is false.
 */
package com.hg.framework;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates the interstitial modules, forwards the game's calls to their backends and hands their
 * results to the listeners.
 */
public class InterstitialManager {

	public enum InterstitialErrors {
		INTERSTITIAL_ERROR_NETWORK,
		INTERSTITIAL_ERROR_UNKNOWN
	}

	public enum InterstitialRequestStatus {
		INTERSTITIAL_REQUESTED,
		INTERSTITIAL_AVAILABLE,
		INTERSTITIAL_FAILED
	}

	public interface Listener {

		void onInterstitialReceived(String moduleIdentifier);

		void onRewardedInterstitialReceived(String moduleIdentifier, int reward);

		void onFailedToReceiveInterstitial(String moduleIdentifier, InterstitialErrors error);

		void onInterstitialDismissed(String moduleIdentifier);
	}

	private static final HashMap<String, InterstitialBackend> sBackends = new HashMap<String, InterstitialBackend>();
	/**
	 * Copy-on-write, so a listener may register or unregister during a callback; the current event
	 * still goes to the snapshot taken when the loop began.
	 */
	private static final CopyOnWriteArrayList<Listener> sListeners = new CopyOnWriteArrayList<Listener>();

	public static void create(String moduleIdentifier, String backendClassName, HashMap<String, String> backendData) {
		InterstitialBackend backend = BackendFactory.createBackend(InterstitialBackend.class, moduleIdentifier, backendClassName, backendData);
		if (backend != null) {
			// init runs before put, so if init throws no entry is stored; a second create with the
			// same identifier overwrites the entry, and the earlier backend is not disposed.
			backend.init();
			sBackends.put(moduleIdentifier, backend);
		}
	}

	public static void dispose(String moduleIdentifier) {
		// remove returns the backend it unregistered, so disposing an identifier that was never
		// created, or was already disposed, is a no-op.
		InterstitialBackend backend = sBackends.remove(moduleIdentifier);
		if (backend != null) {
			backend.dispose();
		}
	}

	public static void addListener(Listener listener) {
		// Adding the same listener twice still delivers each event to it once.
		sListeners.addIfAbsent(listener);
	}

	public static void removeListener(Listener listener) {
		sListeners.remove(listener);
	}

	public static void requestInterstitial(String moduleIdentifier) {
		InterstitialBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.requestInterstitial();
		}
	}

	public static boolean isInterstitialReady(String moduleIdentifier) {
		InterstitialBackend backend = sBackends.get(moduleIdentifier);
		// Short-circuits: an unknown module reports false without calling any backend, so the game
		// can poll before the module exists.
		return backend != null && backend.isInterstitialReady();
	}

	public static void showInterstitial(String moduleIdentifier) {
		InterstitialBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.showInterstitial();
		}
	}

	public static void fireOnInterstitialReceived(String moduleIdentifier) {
		for (Listener listener : sListeners) {
			listener.onInterstitialReceived(moduleIdentifier);
		}
	}

	public static void fireOnRewardedInterstitialReceived(String moduleIdentifier, int reward) {
		for (Listener listener : sListeners) {
			listener.onRewardedInterstitialReceived(moduleIdentifier, reward);
		}
	}

	public static void fireOnFailedToReceiveInterstitial(String moduleIdentifier, InterstitialErrors error) {
		for (Listener listener : sListeners) {
			listener.onFailedToReceiveInterstitial(moduleIdentifier, error);
		}
	}

	public static void fireOnInterstitialDismissed(String moduleIdentifier) {
		for (Listener listener : sListeners) {
			listener.onInterstitialDismissed(moduleIdentifier);
		}
	}
}
