package com.hg.android.cocos2dx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, its host here, and prints its log to the console:
 * mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        System.out.println("== starting " + Application.class.getName());
        Application app = Robolectric.buildActivity(Application.class).setup().get();
        System.out.println("== running: " + app.getPackageName() + ", GL view in layout: "
                + (app.getGLView().getParent() == app.getLayout()));
    }
}
