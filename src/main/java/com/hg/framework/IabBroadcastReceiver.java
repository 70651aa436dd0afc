package com.hg.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the billing service's purchases-updated broadcast and restores the transactions of its
 * billing module, so purchases made outside the app reach the game.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

	private final String mModuleIdentifier;

	private final boolean mEnableDebugLogs;

	public IabBroadcastReceiver(String moduleIdentifier, boolean enableDebugLogs) {
		mModuleIdentifier = moduleIdentifier;
		mEnableDebugLogs = enableDebugLogs;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mEnableDebugLogs) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("IabBroadcastReceiver(").append(mModuleIdentifier).append("): onReceive()\n");
			buffer.append("    Action: ").append(intent.getAction());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		BillingManager.requestRestoreTransactions(mModuleIdentifier);
	}
}
