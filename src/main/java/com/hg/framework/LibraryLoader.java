package com.hg.framework;

import android.content.Context;

import java.io.File;

/**
 * Loads a native library from the app's native library folder when the system loader cannot.
 */
public class LibraryLoader {

	public static boolean loadLibraries(Context context, String libraryName) {
		File library = new File(context.getApplicationInfo().nativeLibraryDir, "lib" + libraryName + ".so");
		if (!library.isFile()) {
			return false;
		}
		try {
			System.load(library.getAbsolutePath());
			return true;
		} catch (UnsatisfiedLinkError e) {
			FrameworkWrapper.logError("LibraryLoader: " + e.getMessage());
			return false;
		}
	}
}
