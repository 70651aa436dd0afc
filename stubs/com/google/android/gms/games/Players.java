// Stand-in for Google Play Games' Players API: the signed-in player of the in-memory game service.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {

	public String getCurrentPlayerId(GoogleApiClient client) {
		return GameService.currentPlayer(client).getPlayerId();
	}

	public Player getCurrentPlayer(GoogleApiClient client) {
		return GameService.currentPlayer(client);
	}
}
