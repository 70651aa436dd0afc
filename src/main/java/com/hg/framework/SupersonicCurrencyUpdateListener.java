package com.hg.framework;

/**
 * A module that SupersonicManager polls the rewards server for: the user and application to ask
 * for, and where the claimed amount goes.
 */
public interface SupersonicCurrencyUpdateListener {

	String getUserIdentifier();

	String getApplicationName();

	void onReceivedCurrency(int amount);
}
