/*
 * Runs Application, the cocos2dx activity, under Robolectric and checks what reaches plug-ins
 * registered in PluginRegistry. Before each test a recording Plugin is registered for lifecycle
 * and input events, and it is removed afterwards because the registry is static. The tests cover
 * startup, the package authority check, lifecycle and input forwarding, activity results routed by
 * request code, when the GL view resumes, the exit path and intent replacement. A counting GLView,
 * put in place by reflection, records the resume and pause calls the activity makes.
 */
package com.hg.android.cocos2dx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.hg.framework.IActivityLifecycleListener;
import com.hg.framework.IActivityResultListener;
import com.hg.framework.IInputListener;
import com.hg.framework.PluginRegistry;
import com.zenbevio.exit.ExitHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    /** Records what reaches the plug-ins, as a plug-in would. */
    private static class Plugin implements IActivityLifecycleListener, IInputListener, IActivityResultListener {
        /**
         * Events are kept in arrival order because tests compare whole lists, not just membership.
         */
        final List<String> events = new ArrayList<String>();

        public void onCreate() { events.add("create"); }
        public void onStart() { events.add("start"); }
        public void onRestart() { events.add("restart"); }
        public void onResume() { events.add("resume"); }
        public void onPause() { events.add("pause"); }
        public void onStop() { events.add("stop"); }
        public void onDestroy() { events.add("destroy"); }
        public void onKeyDown(int keyCode, KeyEvent event) { events.add("down " + keyCode); }
        public void onKeyUp(int keyCode, KeyEvent event) { events.add("up " + keyCode); }
        public void onGenericMotionEvent(MotionEvent event) { events.add("motion"); }
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            events.add("result " + requestCode + " " + resultCode);
        }
    }

    /** Counts what the activity asks of its GL view. */
    private static class GLView extends Cocos2dxGLSurfaceView {
        int resumes;
        int pauses;

        GLView(Cocos2dxActivity activity) { super(activity); }

        /**
         * These overrides do not call super, so the real view's resume and pause never run; only
         * the counters change.
         */
        @Override public void onResume() { resumes++; }
        @Override public void onPause() { pauses++; }
    }

    /** Starts with a package name that the authority string does not belong to. */
    public static class OtherPackage extends Application {
        /**
         * The test below expects the logged explanation to contain this name with ".fileprovider"
         * appended.
         */
        @Override public String getPackageName() { return "com.example.other"; }
    }

    /**
     * JUnit creates a new test instance for each test method, so every test starts with an empty
     * recorder.
     */
    private final Plugin mPlugin = new Plugin();

    @Before
    public void setUp() {
        ShadowLog.clear();
        // Only lifecycle and input are registered here. Activity-result listeners get a request
        // code at registration, so that test registers them itself.
        PluginRegistry.registerActivityLifecycleListener(mPlugin);
        PluginRegistry.registerInputListener(mPlugin);
    }

    @After
    public void tearDown() {
        // The registry is static, so without this the recorder would keep receiving events from
        // later tests.
        PluginRegistry.unregisterActivityLifecycleListener(mPlugin);
        PluginRegistry.unregisterInputListener(mPlugin);
    }

    /**
     * Replaces the private mGLSurfaceView field of Cocos2dxActivity so that the activity's later
     * resume and pause calls land on the counting view. Called after setup, so the counts start at
     * zero even though setup already resumed the real view.
     */
    private static GLView swapGLView(Application app) throws Exception {
        GLView view = new GLView(app);
        Field field = Cocos2dxActivity.class.getDeclaredField("mGLSurfaceView");
        field.setAccessible(true);
        field.set(app, view);
        return view;
    }

    /**
     * Matches a substring of any captured log message. ShadowLog.clear in setUp keeps messages
     * from earlier tests out.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startLoadsLibrariesChecksAuthorityBuildsTheViewAndTellsPlugins() {
        Application app = Robolectric.buildActivity(Application.class).setup().get();

        // Native libraries cannot load under Robolectric; the start is expected to log each
        // failure and carry on.
        assertTrue(logged("Failed to load native library: stl"));
        assertTrue(logged("Failed to load native library: main"));
        assertSame(app, Application.getInstance());
        assertSame(app.getLayout(), app.getGLView().getParent());
        assertFalse(app.getActionBar().isShowing());
        int flags = app.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, flags & View.SYSTEM_UI_FLAG_FULLSCREEN);
        // create must be the first event, so nothing reaches plug-ins before it.
        assertEquals("create", mPlugin.events.get(0));
    }

    @Test
    public void aWrongAuthorityStopsTheStartWithTheExplanationLogged() {
        try {
            // Only create is run, because the authority check throws a RuntimeException out of it.
            Robolectric.buildActivity(OtherPackage.class).create();
            fail("the start went on");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("see logcat"));
        }
        assertTrue(logged("Expected: com.example.other.fileprovider"));
        // The start stops before plug-ins are told about create.
        assertFalse(mPlugin.events.contains("create"));
    }

    @Test
    public void lifecycleEventsReachPlugins() {
        ActivityController<Application> controller = Robolectric.buildActivity(Application.class).setup();
        controller.pause().stop().restart().resume().pause().stop().destroy();

        // restart is followed by start and then resume, matching the platform's own order.
        assertEquals(List.of("create", "start", "resume", "pause", "stop", "restart", "start", "resume",
                "pause", "stop", "destroy"), mPlugin.events);
    }

    @Test
    public void theGLViewResumesOnlyWhenResumedFocusedAndNotDaydreaming() throws Exception {
        ActivityController<Application> controller = Robolectric.buildActivity(Application.class).setup();
        GLView view = swapGLView(controller.get());

        // Trace: pause, focus lost, resume. Without focus the view stays paused (0 resumes);
        // getting focus back resumes it (1).
        controller.pause();
        controller.windowFocusChanged(false);
        controller.resume();
        assertEquals(0, view.resumes);
        controller.windowFocusChanged(true);
        assertEquals(1, view.resumes);

        // the other order: focus is back before the activity resumes
        controller.pause();
        // Focus comes back while the activity is paused, so nothing happens until resume, which
        // brings the count to 2.
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        assertEquals(1, view.resumes);
        controller.resume();
        assertEquals(2, view.resumes);

        // a daydream pauses rendering and plug-ins, and its end resumes both
        int pauses = view.pauses;
        controller.get().sendBroadcast(new Intent(Intent.ACTION_DREAMING_STARTED));
        // Idling the main looper delivers the broadcast, which is queued rather than handled at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pauses + 1, view.pauses);
        assertEquals("pause", mPlugin.events.get(mPlugin.events.size() - 1));
        // Focus gained while dreaming must not resume the view, so the count stays at 2 until the
        // dream ends.
        controller.windowFocusChanged(true);
        assertEquals(2, view.resumes);
        controller.get().sendBroadcast(new Intent(Intent.ACTION_DREAMING_STOPPED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, view.resumes);
        assertEquals("resume", mPlugin.events.get(mPlugin.events.size() - 1));
    }

    @Test
    public void keysAndMotionFromTheActivityAndTheGLViewReachPluginsAndBackIsConsumed() {
        Application app = Robolectric.buildActivity(Application.class).setup().get();
        mPlugin.events.clear();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // A hover move at (1, 1); the same event goes both through the activity and through the GL
        // view.
        MotionEvent motion = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0);

        // true means the back key is consumed even though plug-ins still receive it.
        assertTrue(app.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        app.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        app.onGenericMotionEvent(motion);
        app.getGLView().onKeyDown(KeyEvent.KEYCODE_B, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        app.getGLView().onKeyUp(KeyEvent.KEYCODE_B, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B));
        app.getGLView().onGenericMotionEvent(motion);

        // Events from the activity and from the GL view reach plug-ins in call order, with nothing
        // filtered out.
        assertEquals(List.of("down " + KeyEvent.KEYCODE_BACK, "up " + KeyEvent.KEYCODE_A, "motion",
                "down " + KeyEvent.KEYCODE_B, "up " + KeyEvent.KEYCODE_B, "motion"), mPlugin.events);
    }

    @Test
    public void activityResultsReachOnlyTheListenerOfTheirCode() {
        Application app = Robolectric.buildActivity(Application.class).setup().get();
        Plugin other = new Plugin();
        int code = PluginRegistry.registerActivityResultListener(mPlugin);
        int otherCode = PluginRegistry.registerActivityResultListener(other);
        try {
            assertNotEquals(code, otherCode);
            app.onActivityResult(code, Activity.RESULT_OK, null);
            // A code nobody registered is ignored, and so is the unregistered otherCode below;
            // only the code's own listener gets anything.
            app.onActivityResult(otherCode + 1000, Activity.RESULT_OK, null);
            PluginRegistry.unregisterActivityResultListener(otherCode);
            app.onActivityResult(otherCode, Activity.RESULT_CANCELED, null);

            // The recorder was not cleared, so its startup events come before the single result.
            assertEquals(List.of("create", "start", "resume", "result " + code + " " + Activity.RESULT_OK),
                    mPlugin.events);
            assertTrue(other.events.isEmpty());
        } finally {
            // Unregistered in finally so the static registry does not keep this code if an
            // assertion fails.
            PluginRegistry.unregisterActivityResultListener(code);
        }
    }

    /** Carries the status of a System.exit that the test's security manager stopped. */
    private static class ExitCalled extends SecurityException {
        /**
         * Lets the test read the exit status after the security manager blocked the exit.
         */
        final int status;

        ExitCalled(int status) { this.status = status; }
    }

    @Test
    public void shutdownReturnsAndEndsTheProcessWithStatusZeroOnTheMainThread() {
        Application app = Robolectric.buildActivity(Application.class).setup().get();
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything else, while checkExit throws instead of letting
        // System.exit end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) { }
            @Override public void checkExit(int status) { throw new ExitCalled(status); }
        });
        try {
            ExitHelper.shutdown(app);
            // The exit is expected once the main looper runs its queued work; if the process had
            // gone on, fail is reached.
            shadowOf(Looper.getMainLooper()).idle();
            fail("the process went on");
        } catch (ExitCalled exit) {
            assertEquals(0, exit.status);
        } finally {
            // Restored in finally so later tests run under the original security manager.
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void newIntentsReplaceTheApplicationIntent() {
        ActivityController<Application> controller = Robolectric.buildActivity(Application.class).setup();
        // Taken after setup, so this is the intent the activity started with.
        Intent first = controller.get().getApplicationIntent();
        Intent second = new Intent("second");

        controller.newIntent(second);

        assertNotNull(first);
        // The intent passed through newIntent itself replaces the stored one, not a copy of it.
        assertSame(second, controller.get().getApplicationIntent());
    }
}
