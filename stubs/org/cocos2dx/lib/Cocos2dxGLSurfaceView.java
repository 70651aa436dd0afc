// Stand-in for the cocos2d-x engine's GL view: it hands its key and generic motion events to the
// activity's onGLView* methods. It has no renderer and draws nothing.
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private final Cocos2dxActivity mActivity;

    public Cocos2dxGLSurfaceView(Cocos2dxActivity activity) {
        super(activity);
        mActivity = activity;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        mActivity.onGLViewKeyDown(keyCode, event);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        mActivity.onGLViewKeyUp(keyCode, event);
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        mActivity.onGLViewGenericMotionEvent(event);
        return true;
    }
}
