/*
 * Tests VirtualCurrencyManager driving the Sponsorpay backend against an in-memory FyberService. A
 * listener turns each callback into a string, "closed <module>" or "<module> +<amount>", and
 * assertEvents compares the whole ordered list. Scheduled polls fire only when idle advances the
 * main looper in virtual time. setUp resets FyberService, starts the activity, reads the
 * installation ID that tests credit as the user, and registers app1 with token1. tearDown disposes
 * every module that create recorded.
 */
package com.hg.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fyber.FyberService;
import com.fyber.requesters.OfferWallRequester;
import com.hg.android.cocos2dx.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SponsorpayTest {

    private static final String BACKEND = "com.hg.framework.VirtualCurrencyBackendSponsorpay";

    private final List<String> mEvents = new ArrayList<String>();
    /**
     * Filled by create, even when creation throws, so tearDown disposes every module a test made.
     */
    private final ArrayList<String> mModules = new ArrayList<String>();
    private Application mActivity;
    private String mUser;

    private final VirtualCurrencyManager.Listener mListener = new VirtualCurrencyManager.Listener() {
        @Override
        public void onOfferwallClosed(String moduleIdentifier) {
            mEvents.add("closed " + moduleIdentifier);
        }

        @Override
        public void onCurrencyUpdate(String moduleIdentifier, int amount) {
            mEvents.add(moduleIdentifier + " +" + amount);
        }
    };

    @Before
    public void setUp() {
        FyberService.reset();
        mActivity = Robolectric.buildActivity(Application.class).setup().get();
        mUser = FrameworkWrapper.getUniqueInstallationID();
        VirtualCurrencyManager.addListener(mListener);
        FyberService.registerApplication("app1", "token1");
    }

    @After
    public void tearDown() {
        for (String module : mModules) {
            VirtualCurrencyManager.dispose(module);
        }
        VirtualCurrencyManager.removeListener(mListener);
        FyberService.reset();
    }

    /**
     * A null argument leaves its key out of the settings map, which lets tests check how a missing
     * setting is refused.
     */
    private void create(String module, String applicationId, String token) {
        mModules.add(module);
        HashMap<String, String> data = new HashMap<String, String>();
        if (applicationId != null) {
            data.put("sponsorpay.application.identifier", applicationId);
        }
        if (token != null) {
            data.put("sponsorpay.security.token", token);
        }
        VirtualCurrencyManager.create(module, BACKEND, data);
    }

    /**
     * idleFor runs every main-looper task due within the given virtual time, so idle(0) runs only
     * tasks that are already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void assertEvents(String... events) {
        assertEquals(Arrays.asList(events), mEvents);
    }

    @Test
    public void offerwallOpensForResultAndItsResultAsksForCurrency() {
        FyberService.setOffers("app1", 3);
        create("sp", "app1", "token1");
        VirtualCurrencyManager.requestOffers("sp");
        idle(0);
        // Holds the intent that the backend passed to startActivityForResult on the activity.
        ShadowActivity.IntentForResult wall = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(OfferWallRequester.ACTION_OFFER_WALL, wall.intent.getAction());
        assertEvents();

        FyberService.credit("app1", mUser, 2.5);
        // Delivers RESULT_OK back to the activity. The closed event is recorded at once, and the
        // currency answer follows after one second of looper time.
        shadowOf(mActivity).receiveResult(wall.intent, Activity.RESULT_OK, null);
        assertEvents("closed sp");
        idle(1000);
        assertEvents("closed sp", "sp +3");
    }

    @Test
    public void currencyPollingBacksOffAfterEachAnswer() {
        create("sp", "app1", "token1");
        FyberService.credit("app1", mUser, 0.2);
        VirtualCurrencyManager.requestCurrencyUpdate("sp");
        List<String> expected = new ArrayList<String>();
        // Each poll must not fire one millisecond early (the check at seconds*1000-1) and must
        // fire exactly on time (after idle(1)). For example, the first answer comes at 1 s and the
        // next at 1 + 10 = 11 s. The repeated 300 shows that the delay stops growing there. A
        // fresh credit of 1.0 after each answer gives the next poll something to report.
        for (int seconds : new int[] { 1, 10, 30, 60, 120, 300, 300 }) {
            idle(seconds * 1000 - 1);
            assertEquals(expected, mEvents);
            idle(1);
            expected.add("sp +1");
            assertEquals(expected, mEvents);
            FyberService.credit("app1", mUser, 1.0);
        }
    }

    /**
     * The first request schedules a poll at 1000 ms. The second, at 500 ms, replaces it with one
     * at 1500 ms, so nothing is reported at 1000 ms and "+1" arrives at 1500 ms.
     */
    @Test
    public void aNewCurrencyRequestReplacesThePendingPoll() {
        create("sp", "app1", "token1");
        VirtualCurrencyManager.requestCurrencyUpdate("sp");
        idle(500);
        VirtualCurrencyManager.requestCurrencyUpdate("sp");
        FyberService.credit("app1", mUser, 1.0);
        idle(500);
        assertEvents();
        idle(500);
        assertEvents("sp +1");
    }

    /**
     * The module is disposed before its one-second poll comes due, so no update is ever reported.
     */
    @Test
    public void aDisposedModuleIsNoLongerPolled() {
        create("sp", "app1", "token1");
        VirtualCurrencyManager.requestCurrencyUpdate("sp");
        FyberService.credit("app1", mUser, 1.0);
        VirtualCurrencyManager.dispose("sp");
        idle(1000);
        assertEvents();
    }

    /**
     * Modules for the same application share one SDK start. A different application is rejected
     * with IllegalArgumentException until every module of the started one is disposed.
     */
    @Test
    public void oneSdkStartPerApplication() {
        create("sp1", "app1", "token1");
        create("sp2", "app1", "token1");
        try {
            create("sp3", "app2", "token2");
            fail("a second application was started");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("app1", FyberService.getStartedApplication());
        VirtualCurrencyManager.dispose("sp1");
        VirtualCurrencyManager.dispose("sp2");
        create("sp4", "app2", "token2");
        assertEquals("app2", FyberService.getStartedApplication());
    }

    /**
     * Without an application ID or a token, no SDK is started, no offer wall is launched, and not
     * even a closed event is reported.
     */
    @Test
    public void missingSettingsAreRefused() {
        create("noId", null, "token1");
        create("noToken", "app1", null);
        FyberService.setOffers("app1", 3);
        VirtualCurrencyManager.requestOffers("noId");
        VirtualCurrencyManager.requestOffers("noToken");
        idle(0);
        assertNull(FyberService.getStartedApplication());
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
        assertEvents();
    }

    /**
     * With no offers set, the request ends in a closed event without launching anything. After
     * FyberService.reset, the request still ends closed even though offers are now set.
     */
    @Test
    public void offerwallWithoutOffersOrWithoutSdkReportsClosed() {
        create("sp", "app1", "token1");
        VirtualCurrencyManager.requestOffers("sp");
        idle(0);
        assertEvents("closed sp");
        FyberService.reset();
        FyberService.setOffers("app1", 3);
        VirtualCurrencyManager.requestOffers("sp");
        idle(0);
        assertEvents("closed sp", "closed sp");
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
    }

    /**
     * The wrong registered token makes the poll at 1 s fail without an event. The retry comes one
     * second later, at 2 s rather than after the 10 s back-off step, and succeeds once the right
     * token is registered.
     */
    @Test
    public void currencyErrorsRetryAtTheSameInterval() {
        FyberService.registerApplication("app1", "wrong");
        create("sp", "app1", "token1");
        FyberService.credit("app1", mUser, 4);
        VirtualCurrencyManager.requestCurrencyUpdate("sp");
        idle(1000);
        assertEvents();
        FyberService.registerApplication("app1", "token1");
        idle(1000);
        assertEvents("sp +4");
    }
}
