/*
 * Gives the plug-ins shared access to the game's activity, module properties, logging and an
 * installation id. The activity comes from Application.getInstance(), and the display metrics,
 * package name and preferences are read from it on each call, so these calls need that instance to
 * exist. Property lookups read a module's string map with defaults. Logging goes to the Android
 * log under one tag.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.hg.android.cocos2dx.Application;

import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

/**
 * Services that the plug-ins share: the game's activity, backend properties, logging and thread
 * info, and an installation id.
 */
public class FrameworkWrapper {

	private static final String LOG_TAG = "HGFramework";

	private static final String PREFERENCES_NAME = "com.hg.framework";

	private static final String PREFERENCE_INSTALLATION_ID = "unique_installation_id";

	public static Activity getActivity() {
		return Application.getInstance();
	}

	public static DisplayMetrics getDisplayMetrics() {
		return getActivity().getResources().getDisplayMetrics();
	}

	public static String getPackageName() {
		return getActivity().getPackageName();
	}

	public static String getStringProperty(String key, HashMap<String, String> properties, String defaultValue) {
		// A null map, like a missing key, yields the default, so backends created without data
		// still get defaults.
		if (properties == null) {
			return defaultValue;
		}
		String value = properties.get(key);
		return value != null ? value : defaultValue;
	}

	public static boolean getBooleanProperty(String key, HashMap<String, String> properties, boolean defaultValue) {
		String value = getStringProperty(key, properties, null);
		// parseBoolean accepts only "true" in any letter case, after trimming: " TRUE " gives
		// true, while "yes" or "1" gives false rather than the default.
		return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
	}

	public static void logDebug(String message) {
		Log.d(LOG_TAG, message);
	}

	public static void logWarning(String message) {
		Log.w(LOG_TAG, message);
	}

	public static void logError(String message) {
		Log.e(LOG_TAG, message);
	}

	public static String getThreadInfo() {
		Thread thread = Thread.currentThread();
		return thread.getName() + " (" + thread.getId() + ")" + (isRunningOnMainThread() ? " [main]" : "");
	}

	public static boolean isRunningOnMainThread() {
		// myLooper returns null on a thread without a looper, so such threads also report false.
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Made once and kept in the app's shared preferences.
	 */
	public static synchronized String getUniqueInstallationID() {
		SharedPreferences preferences = getActivity().getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
		String installationID = preferences.getString(PREFERENCE_INSTALLATION_ID, null);
		if (installationID == null) {
			installationID = UUID.randomUUID().toString();
			// commit writes synchronously, and the method is synchronized, so concurrent callers
			// in this process cannot each store a different id; every later call returns the
			// stored one.
			preferences.edit().putString(PREFERENCE_INSTALLATION_ID, installationID).commit();
		}
		return installationID;
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		StringBuffer logBuffer = new StringBuffer();
		logBuffer.append("FrameworkWrapper: onRequestPermissionsResult()\n");
		logBuffer.append("    Request Code: ").append(requestCode).append("\n");
		logBuffer.append("    Permissions: ").append(Arrays.toString(permissions)).append("\n");
		logBuffer.append("    Grant Results: ").append(Arrays.toString(grantResults));
		logDebug(logBuffer.toString());
	}
}
