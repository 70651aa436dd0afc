package com.hg.framework;

/**
 * Why a purchase request failed, as {@link BillingManager#fireOnRequestPurchaseFailure} reports it.
 */
public enum BillingError {
	ERROR_UNKNOWN,
	ERROR_DEVELOPER_ERROR,
	ERROR_USER_CANCELED
}
