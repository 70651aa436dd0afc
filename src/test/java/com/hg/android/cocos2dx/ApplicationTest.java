package com.hg.android.cocos2dx;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void startCreatesTheGLViewInItsLayout() {
        Application app = Robolectric.buildActivity(Application.class).setup().get();
        assertSame(app, Application.getInstance());
        assertSame(app.getLayout(), app.getGLView().getParent());
    }
}
