package com.zenbevio.exit;

import android.content.Context;

@SuppressWarnings("all")
public class ExitHelper {

    // Intentionally does nothing.
    public static void shutdown(Context context) {
    }
}
