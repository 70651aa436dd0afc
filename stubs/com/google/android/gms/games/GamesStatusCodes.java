// Stand-in for Google Play Games' status codes, as the in-memory game service gives them.
package com.google.android.gms.games;

public final class GamesStatusCodes {

	public static final int STATUS_OK = 0;

	/** The service cannot be reached (GameService.setOffline). */
	public static final int STATUS_NETWORK_ERROR_NO_DATA = 4;

	/** The id is unknown, or the entry is not in a state that allows the call. */
	public static final int STATUS_INVALID_REQUEST = 8;
}
