// Stand-in for Google Play Games' Events API over the in-memory game service: counts each event
// and counts it towards the accepted quests.
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GameService;
import com.google.android.gms.games.quest.Quests;

import java.util.HashMap;

public class Events {

	private static final HashMap<String, Long> sCounts = new HashMap<String, Long>();

	public static long getCount(String eventId) {
		Long count = sCounts.get(eventId);
		return count != null ? count : 0;
	}

	public static void clear() {
		sCounts.clear();
	}

	public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
		GameService.currentPlayer(client);
		sCounts.put(eventId, getCount(eventId) + incrementAmount);
		Quests.onEvent(eventId, incrementAmount);
	}
}
