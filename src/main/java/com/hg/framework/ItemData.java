package com.hg.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A registered billing item: its store identifier and consumable flag, and the name and price that
 * the store's SKU details give it once item information has arrived.
 */
public class ItemData {

	private final String mItemIdentifier;

	private final boolean mIsConsumable;

	private String mItemName;

	private String mItemPriceString;

	private double mItemPrice;

	private String mItemCurrency;

	public ItemData(String itemIdentifier, boolean isConsumable) {
		mItemIdentifier = itemIdentifier;
		mIsConsumable = isConsumable;
	}

	/**
	 * Reads title, price string, price (from price_amount_micros) and currency of the SKU details.
	 *
	 * @throws JSONException
	 *             If the details have no title or no price string.
	 */
	public void updateFromJsonObject(JSONObject object) throws JSONException {
		mItemName = object.getString("title");
		mItemPriceString = object.getString("price");
		mItemPrice = object.optLong("price_amount_micros", 0) / 1000000.0;
		mItemCurrency = object.optString("price_currency_code", null);
	}

	public String getItemIdentifier() {
		return mItemIdentifier;
	}

	public boolean getIsConsumable() {
		return mIsConsumable;
	}

	public String getItemName() {
		return mItemName;
	}

	public String getItemPriceString() {
		return mItemPriceString;
	}

	public double getItemPrice() {
		return mItemPrice;
	}

	public String getItemCurrency() {
		return mItemCurrency;
	}
}
