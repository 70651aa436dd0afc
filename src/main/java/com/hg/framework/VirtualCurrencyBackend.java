package com.hg.framework;

/**
 * A virtual currency (offerwall) backend, made and driven by VirtualCurrencyManager.
 */
public interface VirtualCurrencyBackend {

	void init();

	void dispose();

	void requestOffers();

	void requestCurrencyUpdate();
}
