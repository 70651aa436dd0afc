package com.hg.framework;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implementation of the Google Play backend for the {@link BillingManager}. Every interaction
 * with the Google Billing API is made by this class. The callbacks provided here propagate the
 * informations to the {@link BillingManager}, which then notifies any listeners of upcoming
 * events. Developers are supposed to use the {@link BillingManager} abstraction when dealing with
 * in-app billing.
 */
public class BillingBackendGooglePlay implements BillingBackend, ServiceConnection,
        IActivityResultListener, IActivityLifecycleListener {
    
    /**
     * Constant used to specify the key corresponding to the log flag in the properties file. 
     * Value is set to {@value #BACKEND_KEY_ENABLE_DEBUG_LOGS}
     */
    private final static String BACKEND_KEY_ENABLE_DEBUG_LOGS = "googleplay.debug.logs";
    
    /**
     * Constant used to specify the key of the analytics module in the properties file. Value is set
     * to {@value #BACKEND_KEY_ANALYTICS_MODULE}
     */
    private final static String BACKEND_KEY_ANALYTICS_MODULE = "googleplay.analytics.module";
    
    /**
     * Constant used to specify the key of the public key for the billing service in the properties
     * file. Value is set to {@value #BACKEND_KEY_DEVELOPER_KEY}
     */
    private final static String BACKEND_KEY_DEVELOPER_KEY = "googleplay.developer.key";
    
    /**
     * Debug flag for this backend. If enabled, debug messages are written through
     * {@link FrameworkWrapper#logDebug(String)}.
     */
    private final boolean mEnableDebugLogs;
    
    /**
     * String that defines the module identifier associated to the instance of this class, as
     * defined as key prefix in the properties and used to associate all the log message to the
     * proper module.
     */
    private final String mModuleIdentifier;
    
    /**
     * String that defines the module identifier associated with the analytics module for tracking
     * billing events. It can be null, in this case the analytics is disabled.
     */
    private final String mAnalyticsModule;
    
    /**
     * String that contains the developer key required to verify the purchase responses
     * from the Google Play store.
     */
    private final String mDeveloperKey;
    
    /**
     * Request code registered for the activity result of a purchase request, used when starting
     * the purchase flow and to unregister the activity result listener.
     */
    private int mPurchaseRequestCode;
    
    /**
     * Stored instance of the {@code IInAppBillingService} which is used for all the communication
     * with the Google Play. It is {@code null} while the service is not connected; it is set in
     * {@link #onServiceConnected(ComponentName, IBinder)} and reset in
     * {@link #onServiceDisconnected(ComponentName)} and when the service is unbound.
     */
    private IInAppBillingService mService;
            
    /**
     * Map of the consumable items that were purchased or restored and are waiting to be consumed.
     * Keys in the map are the store item identifiers, the values are the purchase tokens needed to
     * consume the purchase.
     */
    private Map<String, String> mPurchasesToConsume;    

    /**
     * String that contains the store item identifier for the current request purchase session.
     */
    private String mPendingPurchaseItem;
       
    /**
     * Map of item identifiers mapping between the identifiers used in game code and the identifiers
     * set in the Google Play Store. Keys in the map are the game items and values in the map are
     * the corresponding identifiers for the Google store.
     */
    private HashMap<String, String> mItemMappings;

    /**
     * Map containing the item data for each item. Keys in the map are the item identifiers for each
     * item, and values are the corresponding item data.
     */
    private final HashMap<String, ItemData> mItemData;
    
    /**
     * Request flag that is {@code true} while a request started by {@link #isBillingSupported()}
     * has not completed yet.
     */
    private boolean mInAppBillingSupportedRequestActive;
    
    /**
     * Request flag that is {@code true} while a request started by
     * {@link #requestItemInformation()} has not completed yet.
     */
    private boolean mItemInformationRequestActive;
    
    /**
     * Request flag that is {@code true} while a request started by
     * {@link #requestRestoreTransactions()} has not completed yet.
     */
    private boolean mRestoreTransactionsRequestActive;
 
    /**
     * Receiver registered for purchase update broadcasts of the billing service.
     */
    private IabBroadcastReceiver mBroadcastReceiver;
    
    /**
     * Array list of the pending requests of the plugin. Populated by the {@link #processRequest(AsyncTask)}
     * method when the service is not initialized / bound yet.
     */
    private final ArrayList<AsyncTask<IInAppBillingService, Void, ?>> mPendingRequests;

    /**
     * Creates an instance of the plugin. All the internal fields (data, requests flags, etc) are
     * reset to the default values and the array lists are initialized.
     * 
     * @param moduleIdentifier
     *            The identifier for the plugin, as specified in the initialization.
     * @param backendData
     *            A map of backend parameters, where keys are parameter names and values are
     *            parameter values. Values are represented as strings. The parameters are parsed and
     *            checked by this method to generate the proper internal data for the plugin.
     * @throws IllegalArgumentException
     *            If no developer key is set or no items were registered.
     */
    public BillingBackendGooglePlay(String moduleIdentifier, HashMap<String, String> backendData) {

        // set default values
        // synchronized, because restoring fills it on a worker thread
        mPurchasesToConsume = Collections.synchronizedMap(new HashMap<String, String>());
        mItemMappings = new HashMap<String, String>();

        // store module identifier
        mModuleIdentifier = moduleIdentifier;

        // parse and store log flag
        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS,
                backendData, false);

        // parse and store module to use for analytics
        mAnalyticsModule = FrameworkWrapper.getStringProperty(BACKEND_KEY_ANALYTICS_MODULE,
                backendData, null);

        // parse and store developer key
        mDeveloperKey = FrameworkWrapper.getStringProperty(BACKEND_KEY_DEVELOPER_KEY, backendData,
                null);

        // prepare callback requests
        mPendingRequests = new ArrayList<AsyncTask<IInAppBillingService, Void, ?>>();
        mInAppBillingSupportedRequestActive = false;
        mItemInformationRequestActive = false;
        mRestoreTransactionsRequestActive = false;

        // parse custom item mappings
        Set<String> backendKeys = backendData.keySet();
        for (String key : backendKeys) {
            // Only keys with the mapping prefix are read. Their values map a game item identifier
            // to a store item identifier.
            if (key.startsWith("billingmanager.map.items")) {
                String storeItem = FrameworkWrapper.getStringProperty(key, backendData, null);
                if (storeItem != null) {
                    // The prefix plus one character (the separator) is cut away to get the game
                    // item. For example, "billingmanager.map.items.coins" gives "coins", and its
                    // value becomes the store identifier.
                    String gameItem = key.substring("billingmanager.map.items"
                            .length() + 1);
                    mItemMappings.put(gameItem, storeItem);
                }
            }
        }

        // parse all item definitions and check if all the required data was specified correctly
        mItemData = new HashMap<String, ItemData>();
        // This loop must run after the mapping loop above. Each item value is passed through
        // getStoreItemIdentifier, so a game identifier used in an item definition is stored under
        // its store identifier. Every key is translated, but only keys with the consumable or
        // managed prefix add an entry. Defining the same store identifier twice keeps whichever
        // definition the loop meets last.
        for (String key : backendData.keySet()) {
            String itemIdentifier = getStoreItemIdentifier(backendData.get(key));
            if (key.startsWith("billingmanager.consumable.item")) {
                mItemData.put(itemIdentifier, new ItemData(itemIdentifier, true));
            } else if (key.startsWith("billingmanager.managed.item")) {
                mItemData.put(itemIdentifier, new ItemData(itemIdentifier, false));
            }
        }

        // Construction fails here, after the problem is logged, when either piece of required data
        // is missing. A backend without a developer key could never pass the signature check, and
        // one without items would have nothing to sell. Both problems are collected into one
        // message before the exception is thrown, so the log names every missing setting at once.
        if ((mDeveloperKey == null) || (mItemData.size() == 0)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("BillingBackendGooglePlay(").append(mModuleIdentifier).append("): ctor()\n");
            buffer.append("    ERROR creating the plugin");
            if (mDeveloperKey == null) {
                buffer.append("\n    Missing developer key, use ");
                buffer.append(BACKEND_KEY_DEVELOPER_KEY);
                buffer.append("to set a valid developer key");
            }
            if (mItemData.size() == 0) {
                buffer.append("\n    No items were registered, use either ");
                buffer.append("billingmanager.consumable.item");
                buffer.append(".<item index> or ");
                buffer.append("billingmanager.managed.item");
                buffer.append(".<item index> to register items");
            }
            FrameworkWrapper.logError(buffer.toString());
            throw new IllegalArgumentException(
                    "Failed to create BillingBackend-GooglePlay module: " + mModuleIdentifier);
        }
    }

    // ==============================================================
    // BILLING MANAGER INTERFACE METHODS
    // ==============================================================

    @Override
    public void init() {
        // The request code is obtained before the service is bound. That way any purchase flow
        // started later can be matched in onActivityResult, and dispose can unregister the
        // listener with the same code.
        mPurchaseRequestCode = PluginRegistry.registerActivityResultListener(this);
        bindBillingService();
        PluginRegistry.registerActivityLifecycleListener(this);
        // Purchase update broadcasts are received only while this registration lasts.
        // unregisterBroadcastReceiver in dispose undoes it.
        registerBroadcastReceiver();
        if (mEnableDebugLogs) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("BillingBackendGooglePlay(").append(mModuleIdentifier).append("): init()\n");
            buffer.append("    Managed Items:\n");
            boolean hasItem = false;
            for (ItemData item : mItemData.values()) {
                if (!item.getIsConsumable()) {
                    buffer.append("        ").append(item.getItemIdentifier()).append("\n");
                    hasItem = true;
                }
            }
            if (!hasItem) {
                buffer.append("        none\n");
            }
            buffer.append("    Consumable Items:\n");
            hasItem = false;
            for (ItemData item : mItemData.values()) {
                if (item.getIsConsumable()) {
                    buffer.append("        ").append(item.getItemIdentifier()).append("\n");
                    hasItem = true;
                }
            }
            if (!hasItem) {
                buffer.append("        none\n");
            }
            buffer.append("    Item Mappings:\n");
            for (String key : mItemMappings.keySet()) {
                buffer.append("        ").append(key).append(" -> ").append(mItemMappings.get(key))
                        .append("\n");
            }
            buffer.append("    Analytics Module: ").append(mAnalyticsModule).append("\n");
            buffer.append("    Developer Key: ").append(mDeveloperKey).append("\n");
            buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(buffer.toString());
        }
    }

    @Override
    public void dispose() {
        if (mEnableDebugLogs) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("BillingBackendGooglePlay(").append(mModuleIdentifier).append("): dispose()\n");
            buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(buffer.toString());
        }
        unregisterBroadcastReceiver();
        PluginRegistry.unregisterActivityLifecycleListener(this);
        // Unregistering uses the code obtained in init, so dispose assumes that init has run.
        PluginRegistry.unregisterActivityResultListener(mPurchaseRequestCode);
        // The service is unbound only when a connection exists, and mService is then reset so
        // later requests are queued instead of being sent to a dead service.
        if (mService != null) {
            Activity activity = FrameworkWrapper.getActivity();
            activity.unbindService(this);
            mService = null;
        }
    }

    @Override
    public void isBillingSupported() {
        if (mEnableDebugLogs) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("BillingBackendGooglePlay(").append(mModuleIdentifier).append("): isBillingSupported()\n");
            buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(buffer.toString());
        }
        // While a request is active, further calls are ignored and produce no extra callback. The
        // single pending result answers all of them.
        if (!mInAppBillingSupportedRequestActive) {
            mInAppBillingSupportedRequestActive = true;
            AsyncTask<IInAppBillingService, Void, Integer> task = new AsyncTask<IInAppBillingService, Void, Integer>() {
                @Override
                protected Integer doInBackground(IInAppBillingService... params) {
                    return BillingAPI.isBillingSupported(params[0]);
                }

                @Override
                protected void onPostExecute(Integer result) {
                    if (mEnableDebugLogs) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("BillingBackendGooglePlay(").append(mModuleIdentifier).
                                append("): isBillingSupported()\n");
                        buffer.append("    Result: ").append(result).append("\n");
                        buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                        FrameworkWrapper.logDebug(buffer.toString());
                    }
                    // The flag is cleared before listeners are notified, so a listener may start a
                    // new check from inside the callback.
                    mInAppBillingSupportedRequestActive = false;
                    // Only 0 counts as supported. Any other code, including the 6 returned for
                    // failures, reports unsupported.
                    if (result == 0) {
                        BillingManager.fireOnInAppPurchaseSupported(mModuleIdentifier, true);
                    } else {
                        BillingManager.fireOnInAppPurchaseSupported(mModuleIdentifier, false);
                    }
                }
            };
            processRequest(task);
        }
    }

    @Override
    public void requestItemInformation() {
        if (mEnableDebugLogs) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("BillingBackendGooglePlay(").append(mModuleIdentifier).append("): requestItemInformation()\n");
            buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(buffer.toString());
        }
        if (!mItemInformationRequestActive) {
            mItemInformationRequestActive = true;
            AsyncTask<IInAppBillingService, Void, Bundle> task = new AsyncTask<IInAppBillingService, Void, Bundle>() {
                @Override
                protected Bundle doInBackground(IInAppBillingService... params) {
                    return BillingAPI.getSkuDetails(params[0], mItemData);
                }

                @Override
                protected void onPostExecute(Bundle result) {
                    // The flag is cleared first so a listener can request information again from
                    // within the callback.
                    mItemInformationRequestActive = false;
                    if (result != null) {
                        int response = getResponseCodeFromBundle(result);
                        if (response == 0) {
                            ArrayList<String> responseList = result.getStringArrayList("DETAILS_LIST");
                            // Entries that fail to parse are logged and skipped. Products not
                            // registered in mItemData are ignored.
                            for (String responseItem : responseList) {
                                try {
                                    JSONObject object = new JSONObject(responseItem);
                                    String itemIdentifier = object.getString("productId");
                                    ItemData item = mItemData.get(itemIdentifier);
                                    if (item != null) {
                                        item.updateFromJsonObject(object);
                                        if (mEnableDebugLogs) {
                                            StringBuffer buffer = new StringBuffer();
                                            buffer.append("BillingBackendGooglePlay: received item information: ");
                                            buffer.append(itemIdentifier).append(" Name: ");
                                            buffer.append(item.getItemName()).append(" Price: ");
                                            buffer.append(item.getItemPriceString());
                                            FrameworkWrapper.logDebug(buffer.toString());
                                        }
                                        BillingManager.fireCreateNativeItemInformation(
                                                mModuleIdentifier,
                                                getGameItemIdentifier(itemIdentifier),
                                                item.getItemName(),
                                                item.getItemPriceString());
                                    }
                                } catch (JSONException e) {
                                    FrameworkWrapper.logError("BillingBackendGooglePlay: " +
                                            "Error processing getSkuDetails(): " + e.getMessage());
                                }
                            }
                        }
                    }
                    // This completion callback is fired even when the bundle is missing or the
                    // response code is not 0, so listeners are always told that the request ended.
                    BillingManager.fireOnReceivedItemInformation(mModuleIdentifier);
                }
            };
            processRequest(task);
        }
    }

    @Override
    public void requestPurchase(String itemIdentifier) {
        String storeItemIdentifier = getStoreItemIdentifier(itemIdentifier);
        if (mEnableDebugLogs) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("BillingBackendGooglePlay(").append(mModuleIdentifier).append("): requestPurchase()\n");
            buffer.append("    Item Identifier: ").append(storeItemIdentifier).append("\n");
            buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(buffer.toString());
        }
        // Unlike the queued requests, the purchase is started at once with the current mService
        // and is not deferred until the service connects.
        int result = BillingAPI.requestPurchase(mService, mPurchaseRequestCode, storeItemIdentifier);
        if (result == 0) {
            // The pending item is remembered only when the purchase flow started, so that
            // onActivityResult can attribute failures to the right item.
            mPendingPurchaseItem = storeItemIdentifier;
            if (mAnalyticsModule != null) {
                AnalyticsManager.enterView(mAnalyticsModule, "HG:GooglePlayBillingPopup");
            }
        } else {
            BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier,
                    getGameItemIdentifier(storeItemIdentifier), BillingError.ERROR_UNKNOWN);
        }
    }

    @Override
    public void consumePurchase(String itemIdentifier) {
        String storeItemIdentifier = getStoreItemIdentifier(itemIdentifier);
        if (mEnableDebugLogs) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("BillingBackendGooglePlay(").append(mModuleIdentifier).append("): consumePurchase()\n");
            buffer.append("    Item Identifier: ").append(storeItemIdentifier).append("\n");
            buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(buffer.toString());
        }
        // The token is removed before consuming. A second consume of the same item therefore does
        // nothing, and an item that was never bought or restored is ignored silently.
        String purchaseToken = mPurchasesToConsume.remove(storeItemIdentifier);
        if (purchaseToken != null) {
            BillingAPI.consumePurchase(mService, purchaseToken);
        }
    }

    @Override
    public void requestRestoreTransactions() {
        if (mEnableDebugLogs) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("BillingBackendGooglePlay(").append(mModuleIdentifier).append("): requestRestoreTransactions()\n");
            buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(buffer.toString());
        }
        if (!mRestoreTransactionsRequestActive) {
            mRestoreTransactionsRequestActive = true;
            AsyncTask<IInAppBillingService, Void, Integer> task = new AsyncTask<IInAppBillingService, Void, Integer>() {
                @Override
                protected Integer doInBackground(IInAppBillingService... params) {
                    return requestRestoreTransactionsRecursive(params[0], null);
                }
                
                @Override
                protected void onPostExecute(Integer result) {
                    // Restore failures are only logged. Successful items were already reported
                    // individually through fireOnTransactionRestored.
                    mRestoreTransactionsRequestActive = false;
                    if (result != 0) {
                        FrameworkWrapper.logError("BillingBackendGooglePlay: Error restoring "
                                + "purchases: " + result);
                    }
                }
            };
            processRequest(task);
        }
    }

    // ==============================================================
    // EXTERNAL INTERFACE PASS THROUGH
    // ==============================================================

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
        // The service is bound again on every resume and released in onPause, so the binding
        // follows the activity's foreground lifetime.
        bindBillingService();
    }

    @Override
    public void onPause() {
        // onServiceDisconnected is not called for a regular unbind, so unbindBillingService resets
        // mService itself; a later dispose then does not unbind a second time.
        unbindBillingService();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    // ==============================================================
    // BINDING TO THE SERVICE ON CONNECTION CALLBACKS
    // ==============================================================

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (mEnableDebugLogs) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("BillingBackendGooglePlay(").append(mModuleIdentifier).append("): onServiceConnected()\n");
            buffer.append("    ComponentName: ").append(name).append("\n");
            buffer.append("    IBinder: ").append(service).append("\n");
            buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(buffer.toString());
        }
        mService = IInAppBillingService.Stub.asInterface(service);
        // Queued tasks run in the order they were queued, with the freshly connected service. The
        // list is cleared afterwards because an AsyncTask instance can be executed only once, and
        // a second execute would throw.
        for (AsyncTask<IInAppBillingService, Void, ?> task : mPendingRequests) {
            task.execute(mService);
        }
        mPendingRequests.clear();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (mEnableDebugLogs) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("BillingBackendGooglePlay(").append(mModuleIdentifier).append("): onServiceDisconnected()\n");
            buffer.append("    ComponentName: ").append(name).append("\n");
            buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(buffer.toString());
        }
        // A null service makes new requests queue up until the next onServiceConnected.
        mService = null;
    }

    // ==============================================================
    // ACTIVITY RESULT CALLBACK
    // ==============================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mEnableDebugLogs) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("BillingBackendGooglePlay(").append(mModuleIdentifier).append("): onActivityResult()\n");
            buffer.append("    Request Code: ").append(requestCode).append("\n");
            buffer.append("    Result Code: ").append(resultCode).append("\n");
            buffer.append("    Intent: ").append(data).append("\n");
            buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(buffer.toString());
        }
        // A missing result intent is treated as a failure for the last pending item.
        if (data == null) {
            FrameworkWrapper.logError("BillingBackend-GooglePlay: Purchase failed, " +
                    "as we didn't receive any response data");
            BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier,
                    getGameItemIdentifier(mPendingPurchaseItem), BillingError.ERROR_UNKNOWN);
        } else {
            // A missing RESPONSE_CODE extra falls back to 0. Combined with RESULT_OK, that is
            // treated as success, so the signature check below is what actually gates the
            // purchase.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // Success requires both RESULT_OK and response code 0. RESULT_OK with any other code
            // is handled as a processing error further down.
            if (resultCode == Activity.RESULT_OK && responseCode == 0) {
                if (purchaseData != null && dataSignature != null) {                    
                    // The purchase counts only if the signed purchase data verifies against the
                    // configured developer key. A failed check is reported as a developer error,
                    // not an unknown error.
                    boolean verificationOK = verifyPurchase(mDeveloperKey, purchaseData, dataSignature);
                    if (!verificationOK) {
                        FrameworkWrapper.logError("BillingBackend-GooglePlay: Signature verification failed");
                        trackBillingResult(mPendingPurchaseItem, "ERROR: Signature verification Failed");
                        BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier,
                                getGameItemIdentifier(mPendingPurchaseItem), BillingError.ERROR_DEVELOPER_ERROR);
                    } else {
                        try {
                            JSONObject jsonData = new JSONObject(purchaseData);
                            // The product identifier inside the signed data is preferred over the
                            // remembered pending item. If it is absent, the pending item is used
                            // instead.
                            String itemIdentifier = jsonData.optString("productId", mPendingPurchaseItem);
                            String orderIdentifier = jsonData.optString("orderId", "<unknown order>");
                            // "token" is tried first, then "purchaseToken". If neither is present,
                            // a placeholder is stored, and consuming it would then send that
                            // placeholder to the service.
                            String purchaseToken = jsonData.optString("token", jsonData.optString("purchaseToken", "<unknown token>"));
                            if (mAnalyticsModule != null) {
                                ItemData item = mItemData.get(itemIdentifier);
                                if (item != null) {
                                    double itemPrice = item.getItemPrice();
                                    String itemCurrency = item.getItemCurrency();
                                    // An e-commerce event needs a positive price and a known
                                    // currency. Before item information has arrived, items have
                                    // neither, so only the generic result is tracked.
                                    if (itemPrice > 0 && itemCurrency != null) {
                                        AnalyticsManager.trackEcommercEvent(mAnalyticsModule,
                                                orderIdentifier, "GooglePlay", itemPrice, itemIdentifier, itemIdentifier, itemCurrency, 1);
                                    }
                                }
                            }
                            trackBillingResult(itemIdentifier, "SUCCESS");
                            BillingManager.fireOnRequestPurchaseSuccess(mModuleIdentifier,
                                    getGameItemIdentifier(itemIdentifier), 1);
                            // Only consumable items keep their token, so consumePurchase can use
                            // it later. A newer purchase or restore of the same item replaces an
                            // older token that has not been consumed yet.
                            if (isConsumeableItem(itemIdentifier)) {
                                mPurchasesToConsume.put(itemIdentifier, purchaseToken);
                            }
                        } catch (JSONException e) {
                            FrameworkWrapper.logError("BillingBackend-GooglePlay: Exception parsing the server response: " + e.getMessage());
                            trackBillingResult(mPendingPurchaseItem, "ERROR: Invalid Server Response");
                            BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier,
                                    getGameItemIdentifier(mPendingPurchaseItem), BillingError.ERROR_UNKNOWN);
                        }
                    }
                } else {
                    FrameworkWrapper.logError("BillingBackend-GooglePlay: Could not determine purchase or signature data");
                    BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier,
                            getGameItemIdentifier(mPendingPurchaseItem), BillingError.ERROR_UNKNOWN);
                }
            } else if (resultCode == Activity.RESULT_OK) {
                FrameworkWrapper.logError("BillingBackend-GooglePlay: Error processing purchase request");
                trackBillingResult(mPendingPurchaseItem, "ERROR: Cannot process request");
                BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier,
                        getGameItemIdentifier(mPendingPurchaseItem), BillingError.ERROR_UNKNOWN);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // User cancellation is reported with its own error code, so listeners can tell it
                // apart from real failures.
                FrameworkWrapper.logError("BillingBackend-GooglePlay: Error processing purchase request: User cancelled");
                trackBillingResult(mPendingPurchaseItem, "CANCELED");
                BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier,
                        getGameItemIdentifier(mPendingPurchaseItem), BillingError.ERROR_USER_CANCELED);
            } else {
                FrameworkWrapper.logError("BillingBackend-GooglePlay: Error processing purchase request: Unkown error");
                trackBillingResult(mPendingPurchaseItem, "ERROR: unkown error");
                BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier,
                        getGameItemIdentifier(mPendingPurchaseItem), BillingError.ERROR_UNKNOWN);
            }
        }
    }

    // ==============================================================
    // HELPER METHODS
    // ==============================================================

    /**
     * Restores the purchases of the user. This method automatically repeats the requests if the
     * data returned by the Google service has multiple pages. All the items, signatures and
     * continuation tokens are analyzed for each response and processed.
     * 
     * @param service
     *            The {@link IInAppBillingService} instance of the current service.
     * @param continuationToken
     *            The continuation token. To specify the first request, provide null. Subsequent
     *            requests use the continuation token returned with the previous page.
     * @return {@code 0} if all pages were processed, {@code 6} if a request failed.
     */
    private int requestRestoreTransactionsRecursive(IInAppBillingService service, 
            String continuationToken) {
        Bundle ownedItemsBundle = BillingAPI.getPurchases(service, continuationToken);
        if (ownedItemsBundle != null) {
            int response = getResponseCodeFromBundle(ownedItemsBundle);
            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItemsBundle.getStringArrayList(
                        "INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItemsBundle.getStringArrayList(
                        "INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItemsBundle.getStringArrayList(
                        "INAPP_DATA_SIGNATURE_LIST");
                String nextContinuationToken = ownedItemsBundle.getString(
                        "INAPP_CONTINUATION_TOKEN");
                if (signatureList != null && ownedSkus != null && purchaseDataList != null) {
                    // The three lists are read in parallel by index. Entry i of the item, data and
                    // signature lists must describe the same purchase.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        String sku = ownedSkus.get(i);
                        // Restored purchases go through the same signature check as new purchases.
                        // An entry that fails is logged and skipped, and the remaining entries are
                        // still processed.
                        boolean verificationOK = verifyPurchase(mDeveloperKey, purchaseData, signature);
                        if (verificationOK) {
                            try {
                                if (mEnableDebugLogs) {
                                    StringBuffer buffer = new StringBuffer();
                                    buffer.append("BillingBackend-GooglePlay: Restoring purchase for item ");
                                    buffer.append(sku);
                                    FrameworkWrapper.logDebug(buffer.toString());
                                }
                                JSONObject jsonData = new JSONObject(purchaseData);
                                String purchaseToken = jsonData.optString("token", 
                                        jsonData.optString("purchaseToken", "<unknown token>"));
                                BillingManager.fireOnTransactionRestored(mModuleIdentifier, 
                                        getGameItemIdentifier(sku), 1);
                                if (isConsumeableItem(sku)) {
                                    mPurchasesToConsume.put(sku, purchaseToken);
                                }
                            } catch (JSONException e) {
                                FrameworkWrapper.logError("BillingBackend-GooglePlay: exception parsing the server response: " + e.getMessage());
                            }
                        } else {
                            FrameworkWrapper.logError("BillingBackend-GooglePlay: Failed to restore purchase for item " + sku + ": Signature verification failed");
                        }
                    }
                } else {
                    FrameworkWrapper.logError("BillingBackend-GooglePlay: error restoring transactions: Invalid data");
                }
                // A missing continuation token marks the last page. Otherwise the next page is
                // requested, so each further page adds one level of recursion. A page with invalid
                // data still continues on to the next page.
                if (nextContinuationToken == null) {
                    return 0;
                } else {
                    return requestRestoreTransactionsRecursive(service, nextContinuationToken);
                }
            }
        }
        // 6 is returned when the bundle is missing or the response code is not 0. Pages that were
        // already processed have already fired their restore callbacks by then.
        return 6;
    }

    /**
     * Processes the request asynchronously. If the service is connected, the task is executed
     * right away with the service as argument. If {@code mService} is {@code null}, the request is
     * added to the pending requests and will be executed when
     * {@link #onServiceConnected(ComponentName, IBinder)} is called.
     * 
     * @param task
     *            The task instance that performs the async request.
     */
    private void processRequest(AsyncTask<IInAppBillingService, Void, ?> task) {
        // Without a connected service the task waits in the queue. Its request flag stays set, so
        // repeated calls do not queue duplicates.
        if (mService == null) {
            mPendingRequests.add(task);
        } else {
            task.execute(mService);
        }
    }

    /**
     * Logs the result of a purchase request as an "HG:InAppPurchase" event to the analytics
     * module, if one is configured.
     * 
     * @param modifiedItemId
     *            The identifier of the item the result refers to.
     * @param result
     *            The string representing the result, like "SUCCESS" or "CANCELED".
     */
    private void trackBillingResult(String modifiedItemId, String result) {
        if (mAnalyticsModule != null) {
            AnalyticsManager.logEventWithParameters(mAnalyticsModule, "HG:InAppPurchase",
                    modifiedItemId, result);
        }
    }
        
    /**
     * Reads the response code from the specified bundle. Integer and long values are supported.
     * 
     * @param bundle
     *            The bundle that contains the response code.
     * @return The response code; {@code 0} if the bundle has no response code, {@code 6} if the
     *         value has an unsupported type, in which case an error is logged.
     */
    static int getResponseCodeFromBundle(Bundle bundle) {
        Object value = bundle.get("RESPONSE_CODE");
        if (value == null) {
            // A bundle without a response code counts as 0, which is treated as success by every
            // caller.
            return 0;
        } else if (value instanceof Integer) {
            return ((Integer) value).intValue();
        } else if (value instanceof Long) {
            // Long values are narrowed to int, keeping only the low 32 bits.
            return (int) ((Long) value).longValue();
        } else {
            FrameworkWrapper.logError("Unexpected type for bundle response code: "
                    + value.getClass().getName());
            // Unsupported types are mapped to 6, a non-zero code, so callers treat them as a
            // failure.
            return 6;
        }
    }
    
    /**
     * Checks if the specified item identifier is managed as consumable. The item identifier must be
     * represented as in the Google store, as such {@link #getStoreItemIdentifier(String)} must be
     * called.
     * 
     * @param itemIdentifier
     *            The store item identifier of the item.
     * @return {@code true} if a registered item matches the specified identifier and it is
     *         consumable, {@code false} otherwise.
     */
    private boolean isConsumeableItem(String itemIdentifier) {
        ItemData item = mItemData.get(itemIdentifier);
        // An unknown item counts as not consumable, so its token is never stored for consumption.
        return (item != null) ? item.getIsConsumable() : false;
    }
    
    /**
     * Gets the storeItemIdentifier for the current item with the specified gameItemIdentifier. In case
     * the current item has a mapping associated with the specified item, it is returned, otherwise
     * the item identifier is not modified and original value is returned.
     * 
     * @param gameItemIdentifier
     *            The item identifier as used in the game. If it has a storeItemIdentifier mapping, then
     *            this one is returned, otherwise the original value is returned.
     * @return The translated item identifier as defined in the mappings for the current plugin, or
     *         the original value provided in the specified item identifier if no such mapping is set.
     */
    private String getStoreItemIdentifier(String gameItemIdentifier) {
        String storeItemIdentifier = mItemMappings.get(gameItemIdentifier);
        // Identifiers without a mapping pass through unchanged, so store identifiers can be used
        // directly by game code.
        return (storeItemIdentifier != null) ? storeItemIdentifier : gameItemIdentifier;
    }

    /**
     * Gets the game identifier for the specified item with the specified storeItemIdentifier. In case
     * there is an item mapping where the specified store identifier matches one of the stored
     * values, the corresponding key is returned, that represents the game item identifier of
     * that item. In case no match is found, method provides the same value as storeItemIdentifier.
     * 
     * @param storeItemIdentifier
     *            The item identifier for the item, as defined in the store.
     * @return The translated item identifier as defined in the mappings for the current plugin, or
     *         the original value provided in the specified item identifier if no such mapping is set.
     */
    private String getGameItemIdentifier(String storeItemIdentifier) {
        Set<String> keySet = mItemMappings.keySet();
        for (String key : keySet) {
            // The mapping is searched by value. If several game items map to the same store
            // identifier, the first one found in HashMap iteration order is returned, and that
            // order is unspecified.
            if (mItemMappings.get(key).equals(storeItemIdentifier)) {
                return key;
            }
        }
        return storeItemIdentifier;
    }

    /**
     * Generates an RSA public key from the specified base64-encoded X.509 data. Errors are logged
     * and result in a {@code null} return value.
     * 
     * @param encodedPublicKey
     *            The base64 encoded public key.
     * @return The generated public key or null in case exceptions occurred.
     */
    private PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // Base64 flag 0 is DEFAULT decoding. The decoded bytes must hold an X.509
            // SubjectPublicKeyInfo structure.
            byte[] decodedKey = Base64.decode(encodedPublicKey, 0);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (Exception e) {
            FrameworkWrapper.logError("Error generating public key: " + e.getMessage());
            return null;
        }
    }

    /**
     * Verifies the data for a purchase using the developer public key, provided in the
     * {@link #BACKEND_KEY_DEVELOPER_KEY} option.
     * 
     * @param base64PublicKey
     *            The base 64 encoded public key of the developer account.
     * @param signedData
     *            The signed purchase data from the response, found under "INAPP_PURCHASE_DATA".
     * @param signature
     *            The signature of the data, found under "INAPP_DATA_SIGNATURE".
     * @return {@code true} if the signature is valid, {@code false} if the signature is invalid,
     *         data is missing or there was an error checking the data.
     */
    private boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Empty or null data, key or signature fails the check right away, without creating a key.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey)
                || TextUtils.isEmpty(signature)) {
            FrameworkWrapper.logError("Purchase verification failed: missing data.");
            return false;
        }
        PublicKey key = generatePublicKey(base64PublicKey);
        // If the key cannot be decoded, the purchase is rejected the same way a bad signature is.
        return (key != null) ? verify(key, signedData, signature) : false;
    }

    /**
     * Internal method responsible for verifying signatures. Signatures are validated using RSA with
     * SHA1 signing algorithm and Base64 used for decoding values.
     * 
     * @param publicKey
     *            The public key instance for verifying signatures.
     * @param signedData
     *            The original signed data.
     * @param signature
     *            The base64 encoded signature, that is checked against the original data.
     * @return {@code true} if the signature is correct, {@code false} if it is not or an exception
     *         occurred while validating the data.
     */
    private boolean verify(PublicKey publicKey, String signedData, String signature) {
        Signature sig;
        try {
            sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // getBytes() uses the platform default charset, so the bytes checked here are the
            // default encoding of the JSON string.
            sig.update(signedData.getBytes());
            // The signature is Base64 text and is decoded before the check. A malformed value
            // throws and ends up in the catch block, which returns false.
            if (!sig.verify(Base64.decode(signature, 0))) {
                FrameworkWrapper.logError("Error verifying purchase");
                return false;
            }
            return true;
        } catch (Exception e) {
            FrameworkWrapper.logError("Exception verifying purchase: " + e.getMessage());
        }
        return false;
    }

    /**
     * Attempts to bind to the billing service of the Google Play store, using {@code this} as
     * connection.
     */
    private void bindBillingService() {
        Activity activity = FrameworkWrapper.getActivity();
        Intent serviceIntent = new Intent(BILLING_SERVICE_BIND_ACTION);
        // Setting the package restricts the bind to the Google Play Store app. Newer Android
        // versions also reject implicit service intents without it.
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds the service, also while it is not connected yet, and resets mService. If the
     * service was not registered, an error is logged.
     */
    private void unbindBillingService() {
        // unbindService throws IllegalArgumentException if this connection is not registered. That
        // case is logged and not propagated.
        try {
            Activity activity = FrameworkWrapper.getActivity();
            activity.unbindService(this);
            mService = null;
        } catch (IllegalArgumentException e) {
            FrameworkWrapper.logError("Tried to unbind from a non-registered service");
        }
    }

    /**
     * Registers the {@link IabBroadcastReceiver} with the in-app billing events. If required in
     * case no broadcast receiver instance is created, this method creates and initializes the
     * underlying broadcast receiver.
     */
    private void registerBroadcastReceiver() {
        // The receiver is created once and reused, so registering again after an unregister uses
        // the same instance.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new IabBroadcastReceiver(mModuleIdentifier, mEnableDebugLogs);
        }
        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        Activity activity = FrameworkWrapper.getActivity();
        activity.registerReceiver(mBroadcastReceiver, broadcastFilter);        
    }

    /**
     * Unregisters the {@link IabBroadcastReceiver} with the in-app billing events.
     */
    private void unregisterBroadcastReceiver() {
        // Unregistering requires an earlier registerBroadcastReceiver, because the activity throws
        // for a receiver it does not know.
        if (mBroadcastReceiver != null) {
            Activity activity = FrameworkWrapper.getActivity();
            activity.unregisterReceiver(mBroadcastReceiver);
        }
    }
    
    //==============================================================      
    // CONSTANTS DEFINITION 
    //==============================================================
    
    /**
     * Constant defined to retrieve the action associated with a request to bind to the billing
     * service. The value is set to {@code "com.android.vending.billing.InAppBillingService.BIND"}.
     */
    private static final String BILLING_SERVICE_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
}
