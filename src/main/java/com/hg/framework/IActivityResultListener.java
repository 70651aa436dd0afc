package com.hg.framework;

import android.content.Intent;

/**
 * Receives the result of an activity that was started with the request code that
 * PluginRegistry.registerActivityResultListener handed out.
 */
public interface IActivityResultListener {

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
