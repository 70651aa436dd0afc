package com.hg.framework;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The calls of the Google Play In-app Billing API, version 3, for items of type "inapp" of this
 * app's package. Response codes are read as {@link BillingBackendGooglePlay} reads them; 6 stands
 * for an error.
 */
final class BillingAPI {

	private static final int API_VERSION = 3;

	private static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * The service takes at most this many item identifiers in one getSkuDetails call.
	 */
	private static final int MAX_ITEMS_PER_REQUEST = 20;

	private static final int RESPONSE_ERROR = 6;

	static int isBillingSupported(IInAppBillingService service) {
		try {
			return service.isBillingSupported(API_VERSION, FrameworkWrapper.getPackageName(), ITEM_TYPE_INAPP);
		} catch (RemoteException e) {
			FrameworkWrapper.logError("BillingAPI: isBillingSupported failed: " + e);
			return RESPONSE_ERROR;
		}
	}

	/**
	 * Asks for the details of all the items, at most {@link #MAX_ITEMS_PER_REQUEST} a call.
	 *
	 * @return A bundle with response code 0 and all the details in "DETAILS_LIST", the response of
	 *         the first call that failed, or {@code null} if the service could not be reached.
	 */
	static Bundle getSkuDetails(IInAppBillingService service, HashMap<String, ItemData> items) {
		ArrayList<String> itemIdentifiers = new ArrayList<String>(items.keySet());
		ArrayList<String> details = new ArrayList<String>();
		for (int start = 0; start < itemIdentifiers.size(); start += MAX_ITEMS_PER_REQUEST) {
			Bundle request = new Bundle();
			request.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(itemIdentifiers.subList(start,
					Math.min(start + MAX_ITEMS_PER_REQUEST, itemIdentifiers.size()))));
			try {
				Bundle response = service.getSkuDetails(API_VERSION, FrameworkWrapper.getPackageName(), ITEM_TYPE_INAPP, request);
				if (BillingBackendGooglePlay.getResponseCodeFromBundle(response) != 0) {
					return response;
				}
				ArrayList<String> list = response.getStringArrayList("DETAILS_LIST");
				if (list != null) {
					details.addAll(list);
				}
			} catch (RemoteException e) {
				FrameworkWrapper.logError("BillingAPI: getSkuDetails failed: " + e);
				return null;
			}
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	/**
	 * Starts the purchase flow of the item: the activity starts the buy intent for a result with the
	 * specified request code.
	 *
	 * @return 0 if the flow started, otherwise the failing response code (6 without a service).
	 */
	static int requestPurchase(IInAppBillingService service, int requestCode, String itemIdentifier) {
		if (service == null) {
			FrameworkWrapper.logError("BillingAPI: requestPurchase failed, the billing service is not connected");
			return RESPONSE_ERROR;
		}
		try {
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, FrameworkWrapper.getPackageName(), itemIdentifier, ITEM_TYPE_INAPP, "");
			int response = BillingBackendGooglePlay.getResponseCodeFromBundle(buyIntentBundle);
			if (response != 0) {
				FrameworkWrapper.logError("BillingAPI: getBuyIntent failed: " + response);
				return response;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			FrameworkWrapper.getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
			return 0;
		} catch (RemoteException | IntentSender.SendIntentException e) {
			FrameworkWrapper.logError("BillingAPI: requestPurchase failed: " + e);
			return RESPONSE_ERROR;
		}
	}

	static int consumePurchase(IInAppBillingService service, String purchaseToken) {
		if (service == null) {
			FrameworkWrapper.logError("BillingAPI: consumePurchase failed, the billing service is not connected");
			return RESPONSE_ERROR;
		}
		try {
			return service.consumePurchase(API_VERSION, FrameworkWrapper.getPackageName(), purchaseToken);
		} catch (RemoteException e) {
			FrameworkWrapper.logError("BillingAPI: consumePurchase failed: " + e);
			return RESPONSE_ERROR;
		}
	}

	/**
	 * @return One page of the owned items, starting at the continuation token ({@code null} for
	 *         the first page), or {@code null} if the service could not be reached.
	 */
	static Bundle getPurchases(IInAppBillingService service, String continuationToken) {
		try {
			return service.getPurchases(API_VERSION, FrameworkWrapper.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
		} catch (RemoteException e) {
			FrameworkWrapper.logError("BillingAPI: getPurchases failed: " + e);
			return null;
		}
	}
}
