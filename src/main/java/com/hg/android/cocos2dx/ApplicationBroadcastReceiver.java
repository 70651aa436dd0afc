/*
 * Compares each broadcast's action with the two dreaming actions and calls the matching daydream
 * hook on Application.getInstance(); a broadcast with any other action calls no hook.
 */
package com.hg.android.cocos2dx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the running Application when a daydream starts or stops.
 */
public class ApplicationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Application application = Application.getInstance();
        // With the constant on the left, a broadcast that carries no action falls through both
        // branches instead of throwing.
        if (Intent.ACTION_DREAMING_STARTED.equals(intent.getAction())) {
            application.onDaydreamStarted();
        }
        else if (Intent.ACTION_DREAMING_STOPPED.equals(intent.getAction())) {
            application.onDaydreamStopped();
        }
    }
}
