// Stand-in for Google Play Games' OnRequestReceivedListener: told on the main thread of requests
// that arrive for, or are removed from, the signed-in player.
package com.google.android.gms.games.request;

public interface OnRequestReceivedListener {

	void onRequestReceived(GameRequest request);

	void onRequestRemoved(String requestId);
}
