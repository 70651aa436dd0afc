/*
 * Tests InterstitialManager's request, timeout, show and reward handling through a TestBackend
 * that counts its calls and returns whatever status, readiness and reward a test sets. setUp
 * creates module "ads" from the backend's class name, and the constructor stores itself in sLast
 * so the test can reach the instance the manager built. Listener callbacks are collected as
 * strings and checked, then cleared, by assertEvents. Timeouts are driven by advancing the main
 * looper clock with idleSeconds.
 */
package com.hg.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hg.android.cocos2dx.Application;
import com.hg.framework.InterstitialManager.InterstitialErrors;
import com.hg.framework.InterstitialManager.InterstitialRequestStatus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {

	public static class TestBackend extends AbstractInterstitialBackend {
		/**
		 * Overwritten by each construction, so it names the right backend only when read right
		 * after create.
		 */
		static TestBackend sLast;
		/**
		 * By default a request stays pending and the backend reports itself ready; tests change
		 * these before calling the manager.
		 */
		InterstitialRequestStatus mStatus = InterstitialRequestStatus.INTERSTITIAL_REQUESTED;
		boolean mReady = true;
		/**
		 * mRequests and mShows count backend calls, so a test can tell when the manager answered
		 * without reaching the backend.
		 */
		int mReward, mRequests, mShows;

		public TestBackend(String moduleId, HashMap<String, String> backendData) {
			super(moduleId, backendData);
			sLast = this;
		}

		@Override
		protected InterstitialRequestStatus doRequestInterstitial() {
			mRequests++;
			return mStatus;
		}

		@Override
		protected boolean hasInterstitialReady() {
			return mReady;
		}

		@Override
		protected boolean doShowInterstitial() {
			mShows++;
			return true;
		}

		@Override
		protected int getInterstitialReward() {
			return mReward;
		}
	}

	private final ArrayList<String> mEvents = new ArrayList<String>();
	private final InterstitialManager.Listener mListener = new InterstitialManager.Listener() {
		public void onInterstitialReceived(String moduleIdentifier) {
			mEvents.add("received " + moduleIdentifier);
		}

		public void onRewardedInterstitialReceived(String moduleIdentifier, int reward) {
			mEvents.add("rewarded " + moduleIdentifier + " " + reward);
		}

		public void onFailedToReceiveInterstitial(String moduleIdentifier, InterstitialErrors error) {
			mEvents.add("failed " + moduleIdentifier + " " + error);
		}

		public void onInterstitialDismissed(String moduleIdentifier) {
			mEvents.add("dismissed " + moduleIdentifier);
		}
	};
	private TestBackend mBackend;

	@Before
	public void setUp() {
		Robolectric.buildActivity(Application.class).setup();
		InterstitialManager.addListener(mListener);
		InterstitialManager.create("ads", TestBackend.class.getName(), new HashMap<String, String>());
		mBackend = TestBackend.sLast;
	}

	@After
	public void tearDown() {
		InterstitialManager.dispose("ads");
		InterstitialManager.removeListener(mListener);
	}

	/**
	 * Compares and then clears, so each call checks only the events since the previous one; with
	 * no arguments it asserts that nothing happened.
	 */
	private void assertEvents(String... events) {
		assertEquals(Arrays.asList(events), mEvents);
		mEvents.clear();
	}

	private static void idleSeconds(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void laterAnswerReportsReceivedOnceAndASecondRequestIsIgnored() {
		InterstitialManager.requestInterstitial("ads");
		InterstitialManager.requestInterstitial("ads");
		assertEquals(1, mBackend.mRequests);
		assertEvents();
		mBackend.onInterstitialReceived();
		idleSeconds(11);
		assertEvents("received ads");
		assertTrue(InterstitialManager.isInterstitialReady("ads"));
	}

	@Test
	public void failureReportsItsErrorAndTimeoutReportsNetworkFailure() {
		InterstitialManager.requestInterstitial("ads");
		mBackend.onInterstitialFailed(InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
		assertEvents("failed ads INTERSTITIAL_ERROR_UNKNOWN");

		InterstitialManager.requestInterstitial("ads");
		idleSeconds(9);
		assertEvents();
		idleSeconds(1);
		assertEvents("failed ads INTERSTITIAL_ERROR_NETWORK");
		mBackend.onInterstitialReceived();
		assertEvents();
		assertFalse(InterstitialManager.isInterstitialReady("ads"));
	}

	@Test
	public void showRunsTheBackendOnceAndEmptyShowReportsDismissed() {
		mBackend.mStatus = InterstitialRequestStatus.INTERSTITIAL_AVAILABLE;
		InterstitialManager.requestInterstitial("ads");
		assertEvents("received ads");
		mBackend.mReady = false;
		assertFalse(InterstitialManager.isInterstitialReady("ads"));
		mBackend.mReady = true;
		assertTrue(InterstitialManager.isInterstitialReady("ads"));

		InterstitialManager.showInterstitial("ads");
		assertEquals(1, mBackend.mShows);
		assertFalse(InterstitialManager.isInterstitialReady("ads"));
		assertEvents();
		InterstitialManager.showInterstitial("ads");
		assertEquals(1, mBackend.mShows);
		assertEvents("dismissed ads");
	}

	@Test
	public void rewardIsReportedAndANegativeOneAsZero() {
		mBackend.mStatus = InterstitialRequestStatus.INTERSTITIAL_AVAILABLE;
		mBackend.mReward = 5;
		InterstitialManager.requestInterstitial("ads");
		assertEvents("rewarded ads 5");
		InterstitialManager.showInterstitial("ads");
		mBackend.mReward = -3;
		InterstitialManager.requestInterstitial("ads");
		assertEvents("rewarded ads 0");
	}

	@Test
	public void readyInterstitialAnswersARequestAtOnceUntilTheBackendLosesIt() {
		mBackend.mStatus = InterstitialRequestStatus.INTERSTITIAL_AVAILABLE;
		InterstitialManager.requestInterstitial("ads");
		InterstitialManager.requestInterstitial("ads");
		assertEquals(1, mBackend.mRequests);
		assertEvents("received ads", "received ads");

		mBackend.mReady = false;
		mBackend.mStatus = InterstitialRequestStatus.INTERSTITIAL_REQUESTED;
		InterstitialManager.requestInterstitial("ads");
		assertEquals(2, mBackend.mRequests);
		assertEvents();
	}

	@Test
	public void failedRequestStatusReportsUnknownErrorWithoutTimeout() {
		mBackend.mStatus = InterstitialRequestStatus.INTERSTITIAL_FAILED;
		InterstitialManager.requestInterstitial("ads");
		idleSeconds(11);
		assertEvents("failed ads INTERSTITIAL_ERROR_UNKNOWN");
		InterstitialManager.requestInterstitial("ads");
		assertEquals(2, mBackend.mRequests);
	}

	@Test
	public void refusedBackendMakesNoModule() {
		InterstitialManager.create("bad", "com.hg.framework.NoSuchBackend", new HashMap<String, String>());
		InterstitialManager.create("bad", FrameworkWrapper.class.getName(), new HashMap<String, String>());
		InterstitialManager.requestInterstitial("bad");
		InterstitialManager.showInterstitial("bad");
		assertFalse(InterstitialManager.isInterstitialReady("bad"));
		assertEvents();
	}
}
