/*
 * Keeps one analytics backend per module identifier in a static map. create builds it through
 * BackendFactory, initializes it and stores it; the forwarding calls look it up by identifier;
 * dispose removes and disposes it. A call for an identifier with no stored backend does nothing,
 * whether the backend was never created, failed to build or was already disposed.
 */
package com.hg.framework;

import java.util.HashMap;

/**
 * Forwards analytics calls to the module's backend, created from its class name (analytics
 * backends come from other plug-ins).
 */
public class AnalyticsManager {

	private static final HashMap<String, AnalyticsBackend> sBackends = new HashMap<String, AnalyticsBackend>();

	public static void create(String moduleIdentifier, String backendClassName, HashMap<String, String> backendData) {
		AnalyticsBackend backend = BackendFactory.createBackend(AnalyticsBackend.class, moduleIdentifier, backendClassName, backendData);
		if (backend != null) {
			// init runs before put, so a backend whose init throws is never stored; a second
			// create for the same identifier replaces the map entry without disposing the earlier
			// backend.
			backend.init();
			sBackends.put(moduleIdentifier, backend);
		}
	}

	public static void dispose(String moduleIdentifier) {
		// remove both fetches and unregisters, so a repeated dispose finds nothing and does
		// nothing.
		AnalyticsBackend backend = sBackends.remove(moduleIdentifier);
		if (backend != null) {
			backend.dispose();
		}
	}

	public static void logEventWithParameters(String moduleIdentifier, String eventName, String parameterName, String parameterValue) {
		AnalyticsBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.logEventWithParameters(eventName, parameterName, parameterValue);
		}
	}

	public static void enterView(String moduleIdentifier, String viewName) {
		AnalyticsBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.enterView(viewName);
		}
	}

	public static void trackEcommercEvent(String moduleIdentifier, String transactionIdentifier, String affiliation, double price, String itemIdentifier, String itemName, String currency, int quantity) {
		AnalyticsBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.trackEcommercEvent(transactionIdentifier, affiliation, price, itemIdentifier, itemName, currency, quantity);
		}
	}
}
