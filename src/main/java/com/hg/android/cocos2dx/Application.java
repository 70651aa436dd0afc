/*
 * Hosts a cocos2d-x game activity: it loads the native libraries, checks the content provider
 * authority, sets up full-screen mode and forwards lifecycle, key, motion, activity-result and
 * permission events to PluginRegistry or FrameworkWrapper. GL rendering is resumed only when three
 * shared gate flags (activity paused, window unfocused, daydream running) are all clear, and
 * resumeApplication is the one place that checks them. onPause, onWindowFocusChanged and the
 * daydream callbacks set the gates, and each path that clears one calls resumeApplication
 * afterwards. The daydream receiver is registered in onResume and unregistered in onPause, so the
 * two calls stay paired.
 */
package com.hg.android.cocos2dx;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.app.Activity.Viewloge;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.LibraryLoader;
import com.hg.framework.PluginRegistry;
import com.hg.framework.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Application extends Cocos2dxActivity {
    /**
     * Set as the first step of onCreate, so getInstance returns null until an activity has been
     * created and afterwards returns the most recently created one.
     */
    private static Application instance;

    /**
     * Gate flags read by resumeApplication; rendering resumes only when all three are false.
     */
    public boolean resumeWaitForFocus = false;
    public boolean resumeWaitForResume = false;
    public boolean resumeWaitForDaydream = false;

    private boolean mEnableFullscreenMode = true;
    /**
     * Stays 1.0 until onCreate copies the density from FrameworkWrapper's display metrics.
     */
    private float screenDensity = 1.0f;

    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mIntentFilter;
    private Intent mApplicationIntent;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        this.mApplicationIntent = getIntent();

        final DisplayMetrics dm = FrameworkWrapper.getDisplayMetrics();
        this.screenDensity = dm.density;

        // load the AsyncTask class on the main thread before the native libraries
        try {
            Class.forName("android.os.AsyncTask");
        } catch (final Throwable e) {

        }

        // Each native load tries System.loadLibrary first and falls back to LibraryLoader; a
        // failed fallback is only logged, so onCreate goes on without that library.
        try {
            System.loadLibrary("gnustl_shared");
        } catch (UnsatisfiedLinkError e) {
            if (!LibraryLoader.loadLibraries(this, "gnustl_shared")) {
                Log.e("cocos2d-x", "Failed to load native library: stl");
            }
        }

        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // If metaData is null this call throws NullPointerException, which the catch below
            // treats as having no haptics library; a missing key also gives false.
            boolean hasHapticsLibrary = appInfo.metaData.getBoolean("has.haptics.library", false);

            if (hasHapticsLibrary) {
                try {
                    System.loadLibrary("ImmEmulatorJ");
                } catch (UnsatisfiedLinkError e) {
                    if (!LibraryLoader.loadLibraries(this, "ImmEmulatorJ")) {
                        Log.e("cocos2d-x", "Failed to load native library: ImmEmulatorJ");
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException|NullPointerException e) {
                /* the ApplicationInfo.metaData could be unavailable, in this case there's no haptics enabled */
        }
        // gnustl_shared is loaded before main.
        try {
            System.loadLibrary("main");
        } catch (UnsatisfiedLinkError e) {
            if (!LibraryLoader.loadLibraries(this, "main")) {
                Log.e("cocos2d-x", "Failed to load native library: main");
            }
        }

        String contentProviderAuthority = getResources().getString(R.string.contentprovider_authority);
        String expectedContentProviderAuthority = FrameworkWrapper.getPackageName() + ".fileprovider";
        // This check runs before super.onCreate, so a mismatch stops the activity before any view
        // is built. For package com.example.game, the string must equal
        // com.example.game.fileprovider.
        if (!contentProviderAuthority.equals(expectedContentProviderAuthority)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("Error verifying content provider authority:\n");
            buffer.append("Expected: ").append(FrameworkWrapper.getPackageName()).append(".fileprovider").append("\n");
            buffer.append("Found: ").append(getResources().getString(R.string.contentprovider_authority)).append("\n");
            buffer.append("\n");
            buffer.append("###################################################################");
            buffer.append("###################################################################");
            buffer.append("### Error verifying content provider authority:                 ###");
            buffer.append("###                                                             ###");
            buffer.append("### To resolve this error, create a res/values/provider.xml     ###");
            buffer.append("### with a string named contentprovider_authority.              ###");
            buffer.append("### The value of that string must be <packagename>.fileprovider ###");
            buffer.append("###                                                             ###");
            buffer.append("### See the CoreFramework plugin for an example of this file.   ###");
            buffer.append("###################################################################");
            buffer.append("###################################################################");
            Log.e("cocos2d-x", buffer.toString());

            throw new RuntimeException("Error verifying content provider authority, see logcat for more information");
        }

        super.onCreate(savedInstanceState);

        String packageName = getApplication().getPackageName();
        setupResourcePath(this, packageName);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Tells the GL view it has focus without waiting for the window's own focus callback.
        mGLSurfaceView.onWindowFocusChanged(true);

        mEnableFullscreenMode = getResources().getBoolean(R.bool.enable_fullscreen);

        // Full-screen mode comes from the enable_fullscreen resource; when it is false,
        // hideSystemUI does nothing even if it is called.
        if (mEnableFullscreenMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            hideSystemUI();

            // hide the system UI again whenever it becomes visible
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // A cleared FULLSCREEN bit means the system bars came back, so they are hidden
                    // again at once.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        Application.this.hideSystemUI();
                    }
                }
            });
        }

        // initialize libraries
        PluginRegistry.onCreate();

        // The receiver and filter exist only on API 17 or higher; elsewhere mBroadcastReceiver
        // stays null, and onPause and onResume skip registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mBroadcastReceiver = new ApplicationBroadcastReceiver();

            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(Intent.ACTION_DREAMING_STARTED);
            mIntentFilter.addAction(Intent.ACTION_DREAMING_STOPPED);
        }
        Viewloge.apply(this, 49478);
    }

    /**
     * On API 19 or higher it applies sticky immersive flags that hide both status and navigation
     * bars; on API 14 to 18 it only sets low-profile mode, for example dimming the bars on API 16;
     * below API 14 only the action bar is hidden, and that needs API 11.
     */
    @SuppressLint("NewApi")
    private void hideSystemUI() {
        if(mEnableFullscreenMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (getActionBar() != null){
                    getActionBar().hide();
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;

                getWindow().getDecorView().setSystemUiVisibility(flags);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    }

    public void setScreenDimensions(int width, int height) {
    }

    /**
     * Throws RuntimeException if the package cannot be found.
     */
    public static void setupResourcePath(Activity caller, String packageName) {
        setPackageName(caller, packageName);
    }

    public static Application getInstance() {
        return Application.instance;
    }

    public Cocos2dxGLSurfaceView getGLView() {
        return this.mGLSurfaceView;
    }

    public RelativeLayout getLayout() {
        return mLayout;
    }

    public Intent getApplicationIntent() {
        return mApplicationIntent;
    }

    /**
     * Only the stored field is replaced, so getApplicationIntent returns the newest intent while
     * getIntent still returns the launching one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        this.mApplicationIntent = intent;
    }

    @Override
    protected void onStart() {
        super.onStart();
        PluginRegistry.onStart();
        Viewloge.apply(this, 49478);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PluginRegistry.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Setting resumeWaitForResume blocks any resume of the GL view until onResume clears it. The
     * receiver is unregistered here because onResume registered it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumeWaitForResume = true;
        mGLSurfaceView.onPause();
        PluginRegistry.onPause();

        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    protected void onResume() {
        // getInstance is used here, so this relies on onCreate having already set the static
        // instance.
        getInstance().setFixedEnabled(false);
        super.onResume();
        // Clearing this gate alone may not restart rendering: if the window has not regained focus
        // yet, resumeApplication does nothing, and onWindowFocusChanged(true) performs the resume
        // later.
        resumeWaitForResume = false;
        resumeApplication();
        requestFocus();
        PluginRegistry.onResume();

        if (mBroadcastReceiver != null) {
            registerReceiver(mBroadcastReceiver, mIntentFilter);
        }
    }

    /**
     * Pauses rendering and plugins, and sets a gate so that focus or resume events during the
     * daydream cannot restart the GL view.
     */
    public void onDaydreamStarted() {
        resumeWaitForDaydream = true;
        mGLSurfaceView.onPause();
        PluginRegistry.onPause();

    }

    /**
     * Clearing the daydream gate resumes the plugins, and rendering only if the activity is also
     * resumed and focused.
     */
    public void onDaydreamStopped() {
        resumeWaitForDaydream = false;
        resumeApplication();
        PluginRegistry.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PluginRegistry.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PluginRegistry.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(mEnableFullscreenMode && hasFocus) {
            hideSystemUI();
        }

        // Losing focus does not pause rendering here; it only sets the gate, so a later
        // resumeApplication call leaves the GL view paused until focus returns.
        resumeWaitForFocus = !hasFocus;
        resumeApplication();
    }

    /**
     * Looks up the package with flag 0 and discards the result; a missing package prints the stack
     * trace and then throws RuntimeException.
     */
    protected static void setPackageName(Activity caller, String packageName) {
        final PackageManager packageManager = caller.getApplication().getPackageManager();
        try {
            packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
    }

    /**
     * Example: after onPause and a focus loss, onResume clears one gate, but resumeWaitForFocus is
     * still true, so onResume is not called on the GL view yet.
     */
    private void resumeApplication() {
        if(!resumeWaitForResume && !resumeWaitForFocus && !resumeWaitForDaydream) {
            mGLSurfaceView.onResume();
        }
    }

    /**
     * Plugins see every key press first; for the back key, returning true keeps the base activity
     * from handling the press.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        PluginRegistry.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // the back key is consumed here
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        PluginRegistry.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode,event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        PluginRegistry.onGenericMotionEvent(event);
        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginRegistry.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses the static instance's GL view rather than this object's, so the two differ only if a
     * newer activity has been created.
     */
    public void requestFocus() {
        getInstance().mGLSurfaceView.requestFocus();
    }

    public float getScreenDensity() {
        return screenDensity;
    }

    public static void pausePlayer(boolean force) {
  }

    public static void resumePlayer() {
    }

    /**
     * The GL view key and motion callbacks go only to PluginRegistry, with no call to a super
     * method.
     */
    @Override
    public void onGLViewKeyUp(final int pKeyCode, final KeyEvent pKeyEvent) {
       PluginRegistry.onKeyUp(pKeyCode, pKeyEvent);
    }

    @Override
    public void onGLViewKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {

       PluginRegistry.onKeyDown(pKeyCode, pKeyEvent);

    }

    @Override
    public void onGLViewGenericMotionEvent(final MotionEvent event){
       PluginRegistry.onGenericMotionEvent(event);
   }

    /**
     * Permission results go to FrameworkWrapper only; the super method is not called.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FrameworkWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
