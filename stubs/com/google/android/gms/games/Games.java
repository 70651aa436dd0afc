// Stand-in for Google Play Games' Games entry point: the APIs of the in-memory game service.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.Requests;

public final class Games {

	public static final Players Players = new Players();
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Requests Requests = new Requests();
	public static final Quests Quests = new Quests();
	public static final Events Events = new Events();

	/** No popups are drawn here, so only the client is checked. */
	public static void setGravityForPopups(GoogleApiClient client, int gravity) {
		GameService.currentPlayer(client);
	}
}
