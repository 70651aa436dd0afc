package com.hg.framework;

/**
 * A billing module's backend, made by {@link BillingManager#create} from its class name.
 */
public interface BillingBackend {

	void init();

	void dispose();

	void isBillingSupported();

	void requestItemInformation();

	void requestPurchase(String itemIdentifier);

	void consumePurchase(String itemIdentifier);

	void requestRestoreTransactions();
}
