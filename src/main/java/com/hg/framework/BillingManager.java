/*
 * Routes the game's billing calls to one backend per module identifier and broadcasts the
 * backends' results to registered listeners. create builds a backend through BackendFactory,
 * initializes it and stores it. The request methods look it up and forward, and do nothing for an
 * unknown identifier. Backends report back through the static fire methods, which call every
 * listener in registration order. Listeners are shared by all modules, so each callback carries
 * the module identifier.
 */
package com.hg.framework;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's access to in-app billing: one backend per module, created from its class name. Calls
 * are forwarded to the module's backend; results come back through the fire* events.
 */
public class BillingManager {

	public interface Listener {

		void onInAppPurchaseSupported(String moduleIdentifier, boolean supported);

		void createNativeItemInformation(String moduleIdentifier, String itemIdentifier, String itemName, String itemPrice);

		void onReceivedItemInformation(String moduleIdentifier);

		void onRequestPurchaseSuccess(String moduleIdentifier, String itemIdentifier, int quantity);

		void onRequestPurchaseFailure(String moduleIdentifier, String itemIdentifier, BillingError error);

		void onTransactionRestored(String moduleIdentifier, String itemIdentifier, int quantity);
	}

	/**
	 * Keyed by module identifier, so there is at most one backend per identifier, and a later
	 * create replaces the earlier entry.
	 */
	private static final HashMap<String, BillingBackend> sBackends = new HashMap<String, BillingBackend>();

	/**
	 * Copy-on-write: each fire loop iterates over a snapshot, so a listener may add or remove
	 * listeners during a callback without a ConcurrentModificationException, and the change takes
	 * effect from the next event.
	 */
	private static final CopyOnWriteArrayList<Listener> sListeners = new CopyOnWriteArrayList<Listener>();

	public static void create(String moduleIdentifier, String backendClassName, HashMap<String, String> backendData) {
		BillingBackend backend = BackendFactory.createBackend(BillingBackend.class, moduleIdentifier, backendClassName, backendData);
		if (backend != null) {
			// init runs before the backend is stored; if it throws, the exception propagates and
			// the module stays unregistered.
			backend.init();
			sBackends.put(moduleIdentifier, backend);
		}
	}

	public static void dispose(String moduleIdentifier) {
		// Removing first means forwarded calls can no longer reach the backend once dispose
		// starts, and a repeated dispose finds nothing.
		BillingBackend backend = sBackends.remove(moduleIdentifier);
		if (backend != null) {
			backend.dispose();
		}
	}

	public static void addListener(Listener listener) {
		// addIfAbsent keeps a listener from being registered twice, which would otherwise deliver
		// every event to it twice.
		sListeners.addIfAbsent(listener);
	}

	public static void removeListener(Listener listener) {
		sListeners.remove(listener);
	}

	/**
	 * Returns nothing: any answer has to come back through the listener events.
	 */
	public static void isBillingSupported(String moduleIdentifier) {
		BillingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.isBillingSupported();
		}
	}

	public static void requestItemInformation(String moduleIdentifier) {
		BillingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.requestItemInformation();
		}
	}

	public static void requestPurchase(String moduleIdentifier, String itemIdentifier) {
		BillingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.requestPurchase(itemIdentifier);
		}
	}

	public static void consumePurchase(String moduleIdentifier, String itemIdentifier) {
		BillingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.consumePurchase(itemIdentifier);
		}
	}

	public static void requestRestoreTransactions(String moduleIdentifier) {
		BillingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.requestRestoreTransactions();
		}
	}

	public static void fireOnInAppPurchaseSupported(String moduleIdentifier, boolean supported) {
		// With no listeners registered the event is simply dropped; nothing is kept for listeners
		// added later.
		for (Listener listener : sListeners) {
			listener.onInAppPurchaseSupported(moduleIdentifier, supported);
		}
	}

	public static void fireCreateNativeItemInformation(String moduleIdentifier, String itemIdentifier, String itemName, String itemPrice) {
		for (Listener listener : sListeners) {
			listener.createNativeItemInformation(moduleIdentifier, itemIdentifier, itemName, itemPrice);
		}
	}

	public static void fireOnReceivedItemInformation(String moduleIdentifier) {
		for (Listener listener : sListeners) {
			listener.onReceivedItemInformation(moduleIdentifier);
		}
	}

	public static void fireOnRequestPurchaseSuccess(String moduleIdentifier, String itemIdentifier, int quantity) {
		for (Listener listener : sListeners) {
			listener.onRequestPurchaseSuccess(moduleIdentifier, itemIdentifier, quantity);
		}
	}

	public static void fireOnRequestPurchaseFailure(String moduleIdentifier, String itemIdentifier, BillingError error) {
		for (Listener listener : sListeners) {
			listener.onRequestPurchaseFailure(moduleIdentifier, itemIdentifier, error);
		}
	}

	public static void fireOnTransactionRestored(String moduleIdentifier, String itemIdentifier, int quantity) {
		for (Listener listener : sListeners) {
			listener.onTransactionRestored(moduleIdentifier, itemIdentifier, quantity);
		}
	}
}
