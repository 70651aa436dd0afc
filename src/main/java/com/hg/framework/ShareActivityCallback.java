/*
 * Wraps one share-screen launch: it registers itself for a fresh activity request code on creation
 * and starts the intent with it. When the result arrives, whatever it is, it deletes the temporary
 * file, unregisters that code and, given a nonzero callback object, fires the native callback with
 * an empty string.
 */
package com.hg.framework;

import android.content.Intent;

import java.io.File;

public class ShareActivityCallback implements IActivityResultListener {

	private int mShareRequestCode = PluginRegistry.registerActivityResultListener(this);

	private int mCallbackObject;

	private int mCallbackMethod;

	private File mTempFile;

	public ShareActivityCallback(int callbackObject, int callbackMethod, File tempFilePath) {
		mCallbackObject = callbackObject;
		mCallbackMethod = callbackMethod;
		mTempFile = tempFilePath;
	}

	public void startActivity(Intent intent) {
		FrameworkWrapper.getActivity().startActivityForResult(intent, mShareRequestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTempFile != null) {
			mTempFile.delete();
		}
		PluginRegistry.unregisterActivityResultListener(mShareRequestCode);
		if (mCallbackObject != 0) {
			NativeMessageHandler.fireNativeCallback(mCallbackObject, mCallbackMethod, "");
		}
	}
}
