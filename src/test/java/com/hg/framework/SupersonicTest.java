/*
 * Tests VirtualCurrencyManager driving the Supersonic backend against InMemorySupersonic agents,
 * recording listener callbacks as ordered strings just as the Sponsorpay tests do. A module either
 * uses local callbacks, where credits come from the agent, or names an application whose credits
 * the backend fetches over HTTP from a local RewardsServer. mController is kept so tests can pause
 * and resume the activity, which the shared agent follows. startServer is the only place that sets
 * mServer, and tearDown stops the server and clears the proxy properties only when it was set.
 */
package com.hg.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hg.android.cocos2dx.Application;
import com.supersonic.mediationsdk.sdk.InMemorySupersonic;

import example.rewards.RewardsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SupersonicTest {

    private static final String BACKEND = "com.hg.framework.VirtualCurrencyBackendSupersonic";

    private final List<String> mEvents = new ArrayList<String>();
    private final ArrayList<String> mModules = new ArrayList<String>();
    private ActivityController<Application> mController;
    private String mUser;
    /**
     * Stays null unless startServer ran. tearDown checks it to decide whether there is a server
     * and proxy to undo.
     */
    private RewardsServer mServer;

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
        InMemorySupersonic.reset();
        mController = Robolectric.buildActivity(Application.class).setup();
        mUser = FrameworkWrapper.getUniqueInstallationID();
        VirtualCurrencyManager.addListener(mListener);
    }

    @After
    public void tearDown() {
        for (String module : mModules) {
            VirtualCurrencyManager.dispose(module);
        }
        VirtualCurrencyManager.removeListener(mListener);
        InMemorySupersonic.reset();
        if (mServer != null) {
            mServer.stop();
            // System properties are global to the JVM, so leaving them set would send later tests'
            // HTTP traffic to the stopped server's port.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    // applicationName null: local callbacks
    private void create(String module, String applicationKey, String applicationName) {
        mModules.add(module);
        HashMap<String, String> data = new HashMap<String, String>();
        if (applicationKey != null) {
            data.put("supersonic.application.identifier", applicationKey);
        }
        if (applicationName != null) {
            data.put("supersonic.application.name", applicationName);
        } else {
            data.put("supersonic.use.local.callbacks", "true");
        }
        VirtualCurrencyManager.create(module, BACKEND, data);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void assertEvents(String... events) {
        assertEquals(Arrays.asList(events), mEvents);
    }

    /**
     * Returns the first agent created since the last reset;
     * oneAgentSharedByModulesFollowsTheActivity checks how many agents exist.
     */
    private static InMemorySupersonic agent() {
        return InMemorySupersonic.getAgents().get(0);
    }

    /**
     * The offer wall opens once the init task runs at idle(0). The closed event is recorded by the
     * time the activity has been paused and resumed. The 7 credited arrives at the first poll
     * after 1 s, and the 2 credited next arrives 10 s later.
     */
    @Test
    public void localCallbacksShowOffersAfterInitAndPollCredits() {
        InMemorySupersonic.registerApplicationKey("key1");
        create("ss", "key1", null);
        VirtualCurrencyManager.requestOffers("ss");
        idle(0);
        assertTrue(agent().isOfferwallOpen());

        InMemorySupersonic.credit("key1", mUser, 7);
        agent().closeOfferwall();
        idle(0);
        mController.pause().resume();
        assertEvents("closed ss");
        idle(1000);
        assertEvents("closed ss", "ss +7");
        InMemorySupersonic.credit("key1", mUser, 2);
        idle(10000);
        assertEvents("closed ss", "ss +7", "ss +2");
    }

    /**
     * As in the Sponsorpay test: the second request, at 500 ms, moves the poll from 1000 ms to
     * 1500 ms, so the 4 appears only after the third idle.
     */
    @Test
    public void aNewCurrencyRequestReplacesThePendingPoll() {
        InMemorySupersonic.registerApplicationKey("key1");
        create("ss", "key1", null);
        VirtualCurrencyManager.requestOffers("ss");
        idle(0);
        VirtualCurrencyManager.requestCurrencyUpdate("ss");
        idle(500);
        VirtualCurrencyManager.requestCurrencyUpdate("ss");
        InMemorySupersonic.credit("key1", mUser, 4);
        idle(500);
        assertEvents();
        idle(500);
        assertEvents("ss +4");
    }

    /**
     * key1 is not registered yet, so init fails and the request is answered with a closed event.
     * Registering the key lets the next request initialise again and open the wall.
     */
    @Test
    public void failedInitReportsClosedAndTheNextRequestRetries() {
        create("ss", "key1", null);
        VirtualCurrencyManager.requestOffers("ss");
        idle(0);
        assertEvents("closed ss");

        InMemorySupersonic.registerApplicationKey("key1");
        VirtualCurrencyManager.requestOffers("ss");
        idle(0);
        assertTrue(agent().isOfferwallOpen());
        InMemorySupersonic.credit("key1", mUser, 3);
        mController.pause().resume();
        agent().closeOfferwall();
        idle(1000);
        // Both closed events come before the currency answer, which arrives one second after the
        // offer wall closes.
        assertEvents("closed ss", "closed ss", "ss +3");
    }

    // the code's own address reaches the local rewards server through the standard proxy settings
    private void startServer() throws Exception {
        mServer = new RewardsServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getPort()));
        // AsyncTasks now run inline on the submitting thread, so each HTTP request to the server
        // finishes while the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        InMemorySupersonic.registerApplicationKey("key1");
    }

    /**
     * Both modules share key1 but are credited on the server under different application names.
     * After the 1 s answers, b continues the back-off at 30, 60, 120 and then 300 s. Each interval
     * is checked one millisecond early and then exactly on time, with a fresh credit of 1 for appB
     * beforehand.
     */
    @Test
    public void serverCallbacksPollEachModuleThenBackOff() throws Exception {
        startServer();
        create("a", "key1", "appA");
        create("b", "key1", "appB");
        idle(0);
        // the shared agent reports its init to the listener set last, module b
        mServer.credit(mUser, "appA", 5);
        mServer.credit(mUser, "appB", 7);
        VirtualCurrencyManager.requestCurrencyUpdate("b");
        idle(1000);
        List<String> expected = new ArrayList<String>(Arrays.asList("a +5", "b +7"));
        assertEquals(expected, mEvents);
        for (int seconds : new int[] { 30, 60, 120, 300, 300 }) {
            mServer.credit(mUser, "appB", 1);
            idle(seconds * 1000 - 1);
            assertEquals(expected, mEvents);
            idle(1);
            expected.add("b +1");
            assertEquals(expected, mEvents);
        }
    }

    /**
     * Module a is disposed before b exists, so appA's credit of 5 is never reported and only b's 7
     * arrives.
     */
    @Test
    public void disposedModuleIsNoLongerPolled() throws Exception {
        startServer();
        create("a", "key1", "appA");
        VirtualCurrencyManager.dispose("a");
        create("b", "key1", "appB");
        idle(0);
        mServer.credit(mUser, "appA", 5);
        mServer.credit(mUser, "appB", 7);
        VirtualCurrencyManager.requestCurrencyUpdate("b");
        idle(1000);
        assertEvents("b +7");
    }

    @Test
    public void theOthersArePolledOnWhenTheModuleDueNextIsDisposed() throws Exception {
        startServer();
        create("a", "key1", "appA");
        // an application name with query separators reaches the server whole
        create("b", "key1", "Tom & Jerry");
        idle(0);
        mServer.credit(mUser, "Tom & Jerry", 7);
        VirtualCurrencyManager.requestCurrencyUpdate("b");
        idle(1000);
        assertEvents("b +7");
        // Disposing a must not stop b's polling: b's next answer still arrives 30 s after its
        // first.
        VirtualCurrencyManager.dispose("a");
        mServer.credit(mUser, "Tom & Jerry", 4);
        idle(30000);
        assertEvents("b +7", "b +4");
    }

    /**
     * A local-callback module and a server-callback module on the same key share one agent, which
     * follows the activity's pause and resume. The agent is released only after the last module
     * using it is disposed, and a later module gets a second agent.
     */
    @Test
    public void oneAgentSharedByModulesFollowsTheActivity() {
        InMemorySupersonic.registerApplicationKey("key1");
        create("a", "key1", null);
        create("b", "key1", "appB");
        assertEquals(1, InMemorySupersonic.getAgents().size());
        InMemorySupersonic agent = agent();
        mController.pause();
        assertTrue(agent.isPaused());
        mController.resume();
        assertFalse(agent.isPaused());
        VirtualCurrencyManager.dispose("a");
        assertFalse(agent.isReleased());
        VirtualCurrencyManager.dispose("b");
        assertTrue(agent.isReleased());
        create("c", "key1", null);
        assertEquals(2, InMemorySupersonic.getAgents().size());
    }

    /**
     * The missing-key module uses the normal create. The missing-name module is built by hand
     * because create always adds either a name or the local-callback flag. Neither module creates
     * an agent or reports an event.
     */
    @Test
    public void eachMissingSettingIsRefused() {
        InMemorySupersonic.registerApplicationKey("key1");
        create("noKey", null, "appA");
        mModules.add("noName");
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("supersonic.application.identifier", "key1");
        VirtualCurrencyManager.create("noName", BACKEND, data);
        VirtualCurrencyManager.requestOffers("noKey");
        VirtualCurrencyManager.requestOffers("noName");
        idle(0);
        assertTrue(InMemorySupersonic.getAgents().isEmpty());
        assertEvents();
    }
}
