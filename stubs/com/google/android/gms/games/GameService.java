// Stand-in for the Google Play Games service itself (not rebuilt): an in-memory game service on
// this machine. The run defines the players, the account that signs in on this device (or that
// sign-in fails), and whether the service can be reached; achievements, leaderboards, requests,
// quests and events are kept by their API classes, and reset() empties them all.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.Requests;

import java.util.ArrayList;
import java.util.HashMap;

public final class GameService {

	private static final HashMap<String, Player> sPlayers = new HashMap<String, Player>();
	private static String sAccountId;
	private static boolean sSignInFails;
	private static boolean sOffline;
	private static String[] sLaunchRequestIds;
	private static String sLaunchQuestId;

	public static Player addPlayer(String playerId, String displayName, Uri iconImageUri) {
		Player player = new Player(playerId, displayName, iconImageUri);
		sPlayers.put(playerId, player);
		return player;
	}

	public static Player getPlayer(String playerId) {
		return sPlayers.get(playerId);
	}

	/** The player whose account signs in on this device. */
	public static void setAccount(String playerId) {
		sAccountId = playerId;
	}

	public static void setSignInFails(boolean fails) {
		sSignInFails = fails;
	}

	/** While offline every load answers STATUS_NETWORK_ERROR_NO_DATA. */
	public static void setOffline(boolean offline) {
		sOffline = offline;
	}

	/** The notification the game is opened from: requests and a quest that the next sign-in hands on. */
	public static void setLaunchSelection(String questId, String... requestIds) {
		sLaunchQuestId = questId;
		sLaunchRequestIds = requestIds;
	}

	public static void reset() {
		sPlayers.clear();
		sAccountId = null;
		sSignInFails = false;
		sOffline = false;
		setLaunchSelection(null);
		Achievements.clear();
		Leaderboards.clear();
		Requests.clear();
		Quests.clear();
		Events.clear();
	}

	// -----------------------------------------------------------------
	// Used by the API classes and GameHelper
	// -----------------------------------------------------------------

	/** Signs the account in, or returns false when sign-in fails. */
	public static boolean signIn() {
		return !sSignInFails && sPlayers.containsKey(sAccountId);
	}

	/** The signed-in player; a client that is not connected throws, as with the real service. */
	public static Player currentPlayer(GoogleApiClient client) {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return sPlayers.get(sAccountId);
	}

	public static String accountId() {
		return sAccountId;
	}

	public static Status status(boolean valid) {
		return new Status(sOffline ? GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA
				: valid ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_INVALID_REQUEST);
	}

	public static ArrayList<GameRequest> takeLaunchRequests() {
		ArrayList<GameRequest> requests = new ArrayList<GameRequest>();
		if (sLaunchRequestIds != null) {
			for (String requestId : sLaunchRequestIds) {
				GameRequest request = Requests.find(requestId);
				if (request != null) {
					requests.add(request);
				}
			}
		}
		sLaunchRequestIds = null;
		return requests;
	}

	public static Quest takeLaunchQuest() {
		Quest quest = sLaunchQuestId != null ? Quests.find(sLaunchQuestId) : null;
		sLaunchQuestId = null;
		return quest;
	}
}
