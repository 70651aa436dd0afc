/*
 * Ends the app process from the main thread.
 */
package com.zenbevio.exit;

import android.content.Context;
import android.os.Handler;

@SuppressWarnings("all")
public class ExitHelper {

    public static void shutdown(Context context) {
        // Returns immediately; the exit runs later.
        new Handler(context.getMainLooper()).post(new ExitRunnable());
    }
}
