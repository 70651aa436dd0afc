/*
 * Drives the Google Play billing backend through BillingManager inside a Robolectric activity
 * whose billing bind intent is answered by a PlayStoreBillingService pricing two items. Every
 * BillingManager listener callback and every call on the recording analytics backend is appended
 * as a string to the shared sEvents list, and the tests compare that list after idling the main
 * looper, because the backend answers only once the service connection has been delivered. The
 * purchase helper plays the buy flow end to end: request, read the started intent, let the service
 * answer it, and feed the result back to the activity. setUp must run before createModule, and
 * tearDown disposes the modules so the static managers can create the same ids again in the next
 * test.
 */
package com.hg.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.PlayStoreBillingService;
import com.hg.android.cocos2dx.Application;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BillingBackendGooglePlayTest {

	/**
	 * Passed by name to BillingManager.create; every billing module in these tests is built from
	 * this class.
	 */
	private static final String BACKEND = "com.hg.framework.BillingBackendGooglePlay";

	/**
	 * Config key holding the Base64 public key; config() fills it from sKeys, and the first test
	 * removes it to check that such a module is refused.
	 */
	private static final String KEY = "googleplay.developer.key";

	/**
	 * Generated in the first setUp and kept across tests, so every item marked bought with its
	 * private key matches the public key that config() publishes.
	 */
	private static KeyPair sKeys;

	/**
	 * Static so RecordingAnalytics, which AnalyticsManager builds from its class name, can reach
	 * it without a reference to the test; cleared in each setUp.
	 */
	private static final List<String> sEvents = new CopyOnWriteArrayList<String>();

	/** An analytics backend of another plug-in, as the game would configure one. */
	public static class RecordingAnalytics implements AnalyticsBackend {
		/**
		 * The module id and backend data are ignored; nothing recorded depends on them.
		 */
		public RecordingAnalytics(String moduleIdentifier, HashMap<String, String> backendData) {
		}
		@Override public void init() {
		}
		@Override public void dispose() {
		}
		@Override public void logEventWithParameters(String eventName, String name, String value) {
			sEvents.add("event " + eventName + " " + name + " " + value);
		}
		@Override public void enterView(String viewName) {
			sEvents.add("view " + viewName);
		}
		/**
		 * The price is appended as a double, so the 990000 coins item shows as 0.99 in the
		 * analytics test; the name argument is not recorded.
		 */
		@Override public void trackEcommercEvent(String order, String affiliation, double price, String item, String name, String currency, int quantity) {
			sEvents.add("ecommerce " + order + " " + affiliation + " " + price + " " + item + " " + currency + " " + quantity);
		}
	}

	/**
	 * Turns each callback into "<module> <what> ..." so a test can assert the exact order of
	 * results across modules.
	 */
	private final BillingManager.Listener mListener = new BillingManager.Listener() {
		@Override public void onInAppPurchaseSupported(String module, boolean supported) {
			sEvents.add(module + " supported " + supported);
		}
		@Override public void createNativeItemInformation(String module, String item, String name, String price) {
			sEvents.add(module + " item " + item + " " + name + " " + price);
		}
		@Override public void onReceivedItemInformation(String module) {
			sEvents.add(module + " items received");
		}
		@Override public void onRequestPurchaseSuccess(String module, String item, int quantity) {
			sEvents.add(module + " success " + item + " " + quantity);
		}
		@Override public void onRequestPurchaseFailure(String module, String item, BillingError error) {
			sEvents.add(module + " failure " + item + " " + error);
		}
		@Override public void onTransactionRestored(String module, String item, int quantity) {
			sEvents.add(module + " restored " + item + " " + quantity);
		}
	};

	private ActivityController<Application> mController;

	private Application mActivity;

	/**
	 * The service that the billing bind intent resolves to; tests mark items bought on it and
	 * check ownership after a consume.
	 */
	private PlayStoreBillingService mStore;

	@Before
	public void setUp() throws Exception {
		if (sKeys == null) {
			sKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		}
		sEvents.clear();
		// Makes paused AsyncTasks run at once on the posting thread, so their results are ready
		// when the test idles the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mController = Robolectric.buildActivity(Application.class).setup();
		mActivity = mController.get();
		mStore = new PlayStoreBillingService(mActivity, 2);
		// The item-information test expects 990000 and 1990000 to surface as 0.99 EUR and 1.99
		// EUR, i.e. divided by 1,000,000.
		mStore.addItem("com.hg.coins", "Coins", 990000, "EUR");
		mStore.addItem("com.hg.noads", "No Ads", 1990000, "EUR");
		// An intent equal to this one is what the shadow maps to mStore; a bind with another
		// action or package would find no service.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(mActivity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), mStore);
		// Added per test and removed in tearDown so a listener from an earlier test never records
		// into sEvents.
		BillingManager.addListener(mListener);
	}

	@After
	public void tearDown() {
		// Releases the billing and analytics modules so the next test can create them again under
		// the same ids.
		BillingManager.dispose("billing");
		BillingManager.removeListener(mListener);
		AnalyticsManager.dispose("analytics");
	}

	/**
	 * Minimal valid config: the game id "coins" mapped to the sku com.hg.coins as a consumable,
	 * the managed item given directly by its sku, and the public key Base64 encoded without line
	 * breaks. Listener events therefore name "coins" for the first item and "com.hg.noads" for the
	 * second.
	 */
	private static HashMap<String, String> config() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("billingmanager.map.items.coins", "com.hg.coins");
		data.put("billingmanager.consumable.item.0", "coins");
		data.put("billingmanager.managed.item.0", "com.hg.noads");
		data.put(KEY, Base64.encodeToString(sKeys.getPublic().getEncoded(), Base64.NO_WRAP));
		return data;
	}

	/**
	 * Idling after create lets the service connection, and any work it queues, finish before the
	 * test acts.
	 */
	private void createModule(HashMap<String, String> data) {
		BillingManager.create("billing", BACKEND, data);
		ShadowLooper.idleMainLooper();
	}

	// the purchase screen that the buy intent started answers, and its result reaches the activity
	private void purchase(String item) {
		BillingManager.requestPurchase("billing", item);
		// The request code under which the backend started its buy intent sender; the result must
		// come back under that same code.
		ShadowActivity.IntentSenderRequest request = shadowOf(mActivity).getLastIntentSenderRequest();
		Intent purchase = shadowOf(mActivity.getApplication()).getNextStartedActivity();
		assertEquals(PlayStoreBillingService.ACTION_PURCHASE, purchase.getAction());
		Intent result = new Intent();
		// The service answers the started intent by filling result and returning the result code,
		// which the activity then receives under the original request code.
		mActivity.onActivityResult(request.requestCode, mStore.answerPurchase(purchase, result), result);
	}

	@Test
	public void moduleFromConfigIsCreatedAndIncompleteConfigsAreRefused() {
		HashMap<String, String> noKey = config();
		noKey.remove(KEY);
		BillingManager.create("nokey", BACKEND, noKey);
		HashMap<String, String> noItems = config();
		noItems.remove("billingmanager.consumable.item.0");
		noItems.remove("billingmanager.managed.item.0");
		BillingManager.create("noitems", BACKEND, noItems);
		createModule(config());
		for (String module : new String[] { "nokey", "noitems", "billing" }) {
			BillingManager.isBillingSupported(module);
		}
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("billing supported true"), sEvents);
		String log = ShadowLog.getLogsForTag("HGFramework").toString();
		assertTrue(log.contains("Missing developer key"));
		assertTrue(log.contains("No items were registered"));
	}

	@Test
	public void billingSupportedIsAnsweredOnceTheServiceConnects() {
		BillingManager.create("billing", BACKEND, config());
		BillingManager.isBillingSupported("billing");
		assertTrue(sEvents.isEmpty());
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("billing supported true"), sEvents);
	}

	@Test
	public void itemInformationReachesTheListenerThenTheEndEvent() {
		HashMap<String, String> data = config();
		data.put("billingmanager.consumable.item.1", "com.hg.unknown");
		createModule(data);
		BillingManager.requestItemInformation("billing");
		ShadowLooper.idleMainLooper();
		assertEquals(3, sEvents.size());
		assertEquals(new HashSet<String>(Arrays.asList("billing item coins Coins 0.99 EUR", "billing item com.hg.noads No Ads 1.99 EUR")),
				new HashSet<String>(sEvents.subList(0, 2)));
		assertEquals("billing items received", sEvents.get(2));
	}

	@Test
	public void purchaseAnswersUnpaidAsCancelledAndBoughtAsSuccess() throws Exception {
		createModule(config());
		purchase("coins");
		mStore.setBought("com.hg.coins", sKeys.getPrivate());
		purchase("coins");
		assertEquals(Arrays.asList("billing failure coins ERROR_USER_CANCELED", "billing success coins 1"), sEvents);
	}

	@Test
	public void consumeUsesABoughtConsumableOnceAndKeepsManagedItems() throws Exception {
		createModule(config());
		mStore.setBought("com.hg.coins", sKeys.getPrivate());
		mStore.setBought("com.hg.noads", sKeys.getPrivate());
		purchase("coins");
		purchase("com.hg.noads");
		BillingManager.consumePurchase("billing", "coins");
		BillingManager.consumePurchase("billing", "com.hg.noads");
		assertFalse(mStore.isOwned("com.hg.coins"));
		assertTrue(mStore.isOwned("com.hg.noads"));
		mStore.setBought("com.hg.coins", sKeys.getPrivate());
		BillingManager.consumePurchase("billing", "coins");
		assertTrue(mStore.isOwned("com.hg.coins"));
	}

	@Test
	public void restoreReportsEveryOwnedItemOverSeveralPages() throws Exception {
		createModule(config());
		for (String sku : new String[] { "com.hg.coins", "com.hg.noads", "com.hg.gems" }) {
			mStore.setBought(sku, sKeys.getPrivate());
		}
		BillingManager.requestRestoreTransactions("billing");
		ShadowLooper.idleMainLooper();
		assertEquals(new HashSet<String>(Arrays.asList("billing restored coins 1", "billing restored com.hg.noads 1",
				"billing restored com.hg.gems 1")), new HashSet<String>(sEvents));
		assertEquals(3, sEvents.size());
	}

	@Test
	public void analyticsModuleGetsThePopupViewAndThePurchaseResult() throws Exception {
		AnalyticsManager.create("analytics", RecordingAnalytics.class.getName(), new HashMap<String, String>());
		HashMap<String, String> data = config();
		data.put("googleplay.analytics.module", "analytics");
		createModule(data);
		BillingManager.requestItemInformation("billing");
		ShadowLooper.idleMainLooper();
		sEvents.clear();
		mStore.setBought("com.hg.coins", sKeys.getPrivate());
		purchase("coins");
		assertEquals(Arrays.asList("view HG:GooglePlayBillingPopup", "ecommerce order.1 GooglePlay 0.99 com.hg.coins EUR 1",
				"event HG:InAppPurchase com.hg.coins SUCCESS", "billing success coins 1"), sEvents);
	}

	@Test
	public void serviceFollowsTheActivityAndABroadcastRestores() throws Exception {
		createModule(config());
		mController.pause();
		assertEquals(1, shadowOf(mActivity.getApplication()).getUnboundServiceConnections().size());
		mController.resume();
		ShadowLooper.idleMainLooper();
		mStore.setBought("com.hg.noads", sKeys.getPrivate());
		mActivity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("billing restored com.hg.noads 1"), sEvents);
		mController.pause();
		// Android refuses to unbind a connection that is no longer registered
		shadowOf(mActivity.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
		BillingManager.dispose("billing");
	}

	// error paths

	@Test
	public void purchaseWithAWrongSignatureIsADeveloperError() throws Exception {
		createModule(config());
		mStore.setBought("com.hg.coins", KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
		purchase("coins");
		assertEquals(Arrays.asList("billing failure coins ERROR_DEVELOPER_ERROR"), sEvents);
	}

	@Test
	public void purchaseWithoutServiceFails() {
		createModule(config());
		mController.pause();
		BillingManager.requestPurchase("billing", "coins");
		assertEquals(Arrays.asList("billing failure coins ERROR_UNKNOWN"), sEvents);
	}

	@Test
	public void itemInformationOfMoreItemsThanTheServiceTakesInOneCallArrivesInFull() throws Exception {
		HashMap<String, String> data = config();
		for (int i = 0; i < 21; i++) {
			mStore.addItem("com.hg.item" + i, "Item " + i, 1000000, "EUR");
			data.put("billingmanager.managed.item.x" + i, "com.hg.item" + i);
		}
		createModule(data);
		BillingManager.requestItemInformation("billing");
		ShadowLooper.idleMainLooper();
		assertEquals(24, sEvents.size());
		assertEquals("billing items received", sEvents.get(23));
	}
}
