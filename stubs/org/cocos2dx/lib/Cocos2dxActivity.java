// Stand-in for the cocos2d-x engine's Java activity (the engine is not part of this project): it
// builds the layout with the GL view and hands the GL view's input to the onGLView* methods. It
// renders nothing.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class Cocos2dxActivity extends Activity {

    protected RelativeLayout mLayout;

    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = new RelativeLayout(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        mLayout.addView(mGLSurfaceView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(mLayout);
    }

    /** The fixed-size GL surface mode; with no rendering there is nothing to size. */
    public void setFixedEnabled(boolean enabled) {
    }

    public void onGLViewKeyDown(int keyCode, KeyEvent event) {
    }

    public void onGLViewKeyUp(int keyCode, KeyEvent event) {
    }

    public void onGLViewGenericMotionEvent(MotionEvent event) {
    }
}
