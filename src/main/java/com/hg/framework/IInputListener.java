package com.hg.framework;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Receives the key and generic motion events of the game's activity and GL view through
 * PluginRegistry.
 */
public interface IInputListener {

	void onKeyDown(int keyCode, KeyEvent event);

	void onKeyUp(int keyCode, KeyEvent event);

	void onGenericMotionEvent(MotionEvent event);
}
