// Stand-in for Google Play Games' Leaderboards API over the in-memory game service: the run
// defines the leaderboards; each keeps every player's best score (higher is better, one list for
// all time spans and collections); a player-centred load returns a page of the ranking around the
// signed-in player (the top page when the player has no score); UIs are plain intents.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GameService;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class Leaderboards {

	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

	public interface LoadScoresResult extends Result {
		LeaderboardScoreBuffer getScores();
	}

	private static final HashMap<String, HashMap<String, Long>> sBoards = new HashMap<String, HashMap<String, Long>>();

	public static void define(String leaderboardId) {
		sBoards.put(leaderboardId, new HashMap<String, Long>());
	}

	/** Keeps the score if it is the player's best on that leaderboard. */
	public static void record(String leaderboardId, String playerId, long score) {
		HashMap<String, Long> board = sBoards.get(leaderboardId);
		if (board != null && (!board.containsKey(playerId) || board.get(playerId) < score)) {
			board.put(playerId, score);
		}
	}

	public static Long getScore(String leaderboardId, String playerId) {
		HashMap<String, Long> board = sBoards.get(leaderboardId);
		return board != null ? board.get(playerId) : null;
	}

	public static void clear() {
		sBoards.clear();
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		record(leaderboardId, GameService.currentPlayer(client).getPlayerId(), score);
	}

	/**
	 * timeSpan and leaderboardCollection are never read, and maxResults has no range check here,
	 * whereas the real API takes only 1 to 25 results per page.
	 */
	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId,
			int timeSpan, int leaderboardCollection, int maxResults) {
		String playerId = GameService.currentPlayer(client).getPlayerId();
		HashMap<String, Long> board = sBoards.get(leaderboardId);
		final Status status = GameService.status(board != null);
		ArrayList<LeaderboardScore> page = null;
		if (status.getStatusCode() == 0) {
			ArrayList<Map.Entry<String, Long>> ranking = new ArrayList<Map.Entry<String, Long>>(board.entrySet());
			Collections.sort(ranking, new Comparator<Map.Entry<String, Long>>() {
				@Override
				public int compare(Map.Entry<String, Long> a, Map.Entry<String, Long> b) {
					return b.getValue().compareTo(a.getValue());
				}
			});
			int playerRank = 0;
			for (int i = 0; i < ranking.size(); i++) {
				if (ranking.get(i).getKey().equals(playerId)) {
					playerRank = i;
				}
			}
			int start = Math.max(0, Math.min(playerRank - maxResults / 2, ranking.size() - maxResults));
			page = new ArrayList<LeaderboardScore>();
			for (int i = start; i < ranking.size() && i < start + maxResults; i++) {
				Player holder = GameService.getPlayer(ranking.get(i).getKey());
				page.add(new LeaderboardScore(holder, ranking.get(i).getValue()));
			}
		}
		final LeaderboardScoreBuffer scores = page != null ? new LeaderboardScoreBuffer(page) : null;
		return new PendingResult<LoadScoresResult>(new LoadScoresResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public LeaderboardScoreBuffer getScores() {
				return scores;
			}
		});
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		GameService.currentPlayer(client);
		return new Intent(ACTION_SHOW_ALL_LEADERBOARDS);
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		GameService.currentPlayer(client);
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}
}
