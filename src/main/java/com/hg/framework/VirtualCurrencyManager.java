/*
 * Follows the same pattern as the social gaming manager on a smaller scale: a static map from
 * module identifier to one VirtualCurrencyBackend, plus a static listener list. create builds and
 * initialises a backend, and the two forwarded calls reach it only while the module is registered.
 * The backend reports offerwall closing and currency amounts through the fire* methods, which
 * notify every listener in registration order.
 */
package com.hg.framework;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Offerwalls and virtual currency: one backend per module, results through the listeners.
 */
public class VirtualCurrencyManager {

	public interface Listener {
		void onOfferwallClosed(String moduleIdentifier);

		void onCurrencyUpdate(String moduleIdentifier, int amount);
	}

	private static final HashMap<String, VirtualCurrencyBackend> sBackends = new HashMap<String, VirtualCurrencyBackend>();

	private static final CopyOnWriteArrayList<Listener> sListeners = new CopyOnWriteArrayList<Listener>();

	public static void create(String moduleIdentifier, String backendClassName, HashMap<String, String> backendData) {
		VirtualCurrencyBackend backend = BackendFactory.createBackend(VirtualCurrencyBackend.class, moduleIdentifier, backendClassName, backendData);
		if (backend != null) {
			backend.init();
			// The backend is stored only after init. A null from BackendFactory leaves the module
			// unregistered, so requestOffers and requestCurrencyUpdate do nothing for it.
			sBackends.put(moduleIdentifier, backend);
		}
	}

	public static void dispose(String moduleIdentifier) {
		// Removed before dispose, so later requests for this module are dropped. An unknown
		// identifier does nothing.
		VirtualCurrencyBackend backend = sBackends.remove(moduleIdentifier);
		if (backend != null) {
			backend.dispose();
		}
	}

	public static void addListener(Listener listener) {
		// addIfAbsent means a listener registered twice still hears each event once.
		sListeners.addIfAbsent(listener);
	}

	public static void removeListener(Listener listener) {
		sListeners.remove(listener);
	}

	public static void requestOffers(String moduleIdentifier) {
		VirtualCurrencyBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.requestOffers();
		}
	}

	public static void requestCurrencyUpdate(String moduleIdentifier) {
		VirtualCurrencyBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.requestCurrencyUpdate();
		}
	}

	public static void fireOnOfferwallClosed(String moduleIdentifier) {
		for (Listener listener : sListeners) {
			listener.onOfferwallClosed(moduleIdentifier);
		}
	}

	public static void fireOnCurrencyUpdate(String moduleIdentifier, int amount) {
		// amount is passed on as received; this class keeps no balance and never adds amounts
		// together.
		for (Listener listener : sListeners) {
			listener.onCurrencyUpdate(moduleIdentifier, amount);
		}
	}
}
