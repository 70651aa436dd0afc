package com.hg.framework;

/**
 * An analytics module's backend, made by {@link AnalyticsManager#create} from its class name.
 */
public interface AnalyticsBackend {

	void init();

	void dispose();

	void logEventWithParameters(String eventName, String parameterName, String parameterValue);

	void enterView(String viewName);

	void trackEcommercEvent(String transactionIdentifier, String affiliation, double price, String itemIdentifier, String itemName, String currency, int quantity);
}
