/*
 * Checks ShareActivityCallback, which starts an activity for result from the Application activity;
 * the result deletes the callback's file, frees its request code and sends the native callback
 * named by its object and method numbers. Native callbacks are recorded as "object.method(data)"
 * through a NativeMessageHandler listener added in setUp and removed in tearDown.
 */
package com.hg.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.hg.android.cocos2dx.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityCallbackTest {

    private final List<String> mCallbacks = new ArrayList<String>();

    private final NativeMessageHandler.Listener mListener = new NativeMessageHandler.Listener() {
        @Override
        public void nativeCallback(int callbackObject, int callbackMethod, String data) {
            mCallbacks.add(callbackObject + "." + callbackMethod + "(" + data + ")");
        }
    };

    private Application mApplication;

    @Before
    public void setUp() {
        mApplication = Robolectric.buildActivity(Application.class).setup().get();
        NativeMessageHandler.addListener(mListener);
    }

    @After
    public void tearDown() {
        NativeMessageHandler.removeListener(mListener);
    }

    /**
     * Starts a send intent through the callback and returns what the shadow recorded, including
     * the request code the callback picked.
     */
    private ShadowActivity.IntentForResult share(ShareActivityCallback callback) {
        callback.startActivity(new Intent(Intent.ACTION_SEND));
        return shadowOf(mApplication).getNextStartedActivityForResult();
    }

    @Test
    public void theResultDeletesTheFileFreesTheCodeAndFiresTheCallback() throws Exception {
        File file = File.createTempFile("share", ".png");
        ShadowActivity.IntentForResult started = share(new ShareActivityCallback(7, 9, file));

        assertEquals(Intent.ACTION_SEND, started.intent.getAction());
        // Delivering the result through the shadow routes it by request code to the callback.
        shadowOf(mApplication).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertFalse(file.exists());
        assertEquals(List.of("7.9()"), mCallbacks);

        // the code is free again: a second result under it reaches nobody
        mApplication.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        assertEquals(1, mCallbacks.size());
    }

    @Test
    public void eachShareHasItsOwnCodeAndObjectZeroFiresNoCallback() throws Exception {
        // Two pending shares must get different codes. Object 0 fires no callback even on a
        // result, while object 3 fires with empty data, also for a cancel.
        ShadowActivity.IntentForResult first = share(new ShareActivityCallback(0, 1, null));
        ShadowActivity.IntentForResult second = share(new ShareActivityCallback(3, 4, null));

        assertNotEquals(first.requestCode, second.requestCode);
        mApplication.onActivityResult(first.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(mCallbacks.isEmpty());
        mApplication.onActivityResult(second.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("3.4()"), mCallbacks);
    }
}
