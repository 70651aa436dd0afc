// Stand-in for Google Play services' GoogleApiClient (not rebuilt): only whether the client is
// connected to the in-memory game service (GameService); GameHelper connects and disconnects it.
package com.google.android.gms.common.api;

public class GoogleApiClient {

	private boolean mConnected;

	public boolean isConnected() {
		return mConnected;
	}

	public void connect() {
		mConnected = true;
	}

	public void disconnect() {
		mConnected = false;
	}
}
