// Stands in for the Play Store app's in-app billing service (reached with the bind intent
// "com.android.vending.billing.InAppBillingService.BIND"): an in-memory store on this machine. The
// run sets its catalogue; an item is bought only when a test's own call says so, and its purchase
// data is then signed with the key that the test hands in. Everything else answers unpaid.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.UUID;

public class PlayStoreBillingService extends IInAppBillingService.Stub {

	/** Action of the purchase screen that a buy intent starts. */
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	private static final int MAX_ITEMS_PER_REQUEST = 20;

	private final Context mContext;

	private final int mItemsPerPage;

	/** sku -> SKU details JSON */
	private final LinkedHashMap<String, String> mCatalogue = new LinkedHashMap<String, String>();

	/** sku -> { purchase data, signature, purchase token } */
	private final LinkedHashMap<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

	private int mOrderCount;

	/**
	 * @param context
	 *            The app's context: its package is the only one served, buy intents are made in it.
	 * @param itemsPerPage
	 *            How many owned items one getPurchases page holds.
	 */
	public PlayStoreBillingService(Context context, int itemsPerPage) {
		mContext = context;
		mItemsPerPage = itemsPerPage;
	}

	public synchronized void addItem(String sku, String title, long priceMicros, String currency) throws JSONException {
		JSONObject details = new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
				.put("price", String.format(Locale.US, "%.2f %s", priceMicros / 1000000.0, currency))
				.put("price_amount_micros", priceMicros).put("price_currency_code", currency);
		mCatalogue.put(sku, details.toString());
	}

	/**
	 * The user has paid for the item: it is owned from now on, with purchase data signed by the
	 * specified key, and a purchase of it answers with that data.
	 */
	public synchronized void setBought(String sku, PrivateKey signingKey) throws JSONException, GeneralSecurityException {
		String token = UUID.randomUUID().toString();
		String data = new JSONObject().put("orderId", "order." + (++mOrderCount)).put("packageName", mContext.getPackageName())
				.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("purchaseToken", token).toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(signingKey);
		signer.update(data.getBytes(StandardCharsets.UTF_8));
		mOwned.put(sku, new String[] { data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP), token });
	}

	public synchronized boolean isOwned(String sku) {
		return mOwned.containsKey(sku);
	}

	/**
	 * The purchase screen that a buy intent started: fills the result data in and returns the
	 * activity result code, RESULT_CANCELED (user cancelled) for an item that was not bought.
	 */
	public synchronized int answerPurchase(Intent purchase, Intent result) {
		String[] owned = mOwned.get(purchase.getStringExtra("sku"));
		if (owned == null) {
			result.putExtra("RESPONSE_CODE", 1);
			return Activity.RESULT_CANCELED;
		}
		result.putExtra("RESPONSE_CODE", 0);
		result.putExtra("INAPP_PURCHASE_DATA", owned[0]);
		result.putExtra("INAPP_DATA_SIGNATURE", owned[1]);
		return Activity.RESULT_OK;
	}

	// 0 when the call is served, 3 (billing unavailable) for another version or type, 5 (developer
	// error) for another package
	private int check(int apiVersion, String packageName, String type) {
		if (apiVersion < 3 || !"inapp".equals(type)) {
			return 3;
		}
		return mContext.getPackageName().equals(packageName) ? 0 : 5;
	}

	private static Bundle response(int responseCode) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", responseCode);
		return bundle;
	}

	@Override
	public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
		return check(apiVersion, packageName, type);
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		int code = check(apiVersion, packageName, type);
		if (code == 0 && (skus == null || skus.size() > MAX_ITEMS_PER_REQUEST)) {
			code = 5;
		}
		Bundle bundle = response(code);
		if (code == 0) {
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skus) {
				if (mCatalogue.containsKey(sku)) {
					details.add(mCatalogue.get(sku));
				}
			}
			bundle.putStringArrayList("DETAILS_LIST", details);
		}
		return bundle;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		int code = check(apiVersion, packageName, type);
		if (code == 0 && !mCatalogue.containsKey(sku)) {
			code = 4;
		}
		Bundle bundle = response(code);
		if (code == 0) {
			Intent purchase = new Intent(ACTION_PURCHASE).setPackage("com.android.vending").putExtra("sku", sku);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchase,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return bundle;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		int code = check(apiVersion, packageName, type);
		Bundle bundle = response(code);
		if (code == 0) {
			ArrayList<String[]> owned = new ArrayList<String[]>(mOwned.values());
			ArrayList<String> skus = new ArrayList<String>(mOwned.keySet());
			int start = (continuationToken == null) ? 0 : Integer.parseInt(continuationToken);
			int end = Math.min(start + mItemsPerPage, owned.size());
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			for (int i = start; i < end; i++) {
				data.add(owned.get(i)[0]);
				signatures.add(owned.get(i)[1]);
			}
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(skus.subList(start, end)));
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			if (end < owned.size()) {
				bundle.putString("INAPP_CONTINUATION_TOKEN", String.valueOf(end));
			}
		}
		return bundle;
	}

	/**
	 * @return 0 when the owned item of the token was consumed, 8 (not owned) otherwise.
	 */
	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		int code = check(apiVersion, packageName, "inapp");
		if (code != 0) {
			return code;
		}
		for (String sku : mOwned.keySet()) {
			if (mOwned.get(sku)[2].equals(purchaseToken)) {
				mOwned.remove(sku);
				return 0;
			}
		}
		return 8;
	}
}
