// Stand-in for an outside library whose behaviour is unknown: it does nothing.
package com.android.app.Activity;

import android.app.Activity;

public class Viewloge {

    public static void apply(Activity activity, int value) {
    }
}
