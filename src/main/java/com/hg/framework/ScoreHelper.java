/*
 * Submits scores, loads player-centred score pages and opens leaderboard screens on Google Play
 * Games, translating the game's leaderboard names to backend ids first. The constructor builds
 * that translation table once from backend settings whose keys contain the leaderboard mapping
 * prefix; each later call looks its id up there and falls back to the id as given. Loaded scores
 * come back asynchronously to an inner listener, which turns them into SocialGamingScore entries,
 * announces each score holder as a player, and reports the list or a failure through
 * SocialGamingManager.
 */
package com.hg.framework;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ScoreHelper {

	//****************************************************************************
	// Member Variables
	//****************************************************************************

	private SocialGamingBackendGooglePlay mBackend;

	private boolean mEnableDebugLogs;

	//****************************************************************************
	// Leaderboard Mappings
	//****************************************************************************

	private HashMap<String, String> leaderboardMappings;

	//****************************************************************************
	// Constructor
	//****************************************************************************

	public ScoreHelper(SocialGamingBackendGooglePlay backend, HashMap<String, String> backendData, boolean enableLogs) {
		leaderboardMappings = new HashMap<String, String>();
		mBackend = backend;
		mEnableDebugLogs = enableLogs;

		StringBuffer buffer = null;

		// The log buffer exists only when logging is on, and every later use of it sits behind the
		// same check.
		if (mEnableDebugLogs) {
			buffer = new StringBuffer();
			buffer.append("SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): Leaderboard Mappings:");
		}

		Set<String> backendKeys = backendData.keySet();
		for(String key: backendKeys) {
			// The key only has to contain the prefix, not start with it; the original name is
			// everything after its first occurrence, so a key of "x" + prefix + "Highscore" with
			// value "lb_main" stores Highscore -> lb_main. Entries for which getStringProperty
			// returns null are skipped.
			if (key.contains(SocialGamingBackendGooglePlay.BACKEND_KEY_MAP_LEADERBOARD)) {
				int keyLen = SocialGamingBackendGooglePlay.BACKEND_KEY_MAP_LEADERBOARD.length();
				int index = key.indexOf(SocialGamingBackendGooglePlay.BACKEND_KEY_MAP_LEADERBOARD);
				String mappedLeaderboard = FrameworkWrapper.getStringProperty(key, backendData, null);
				if (mappedLeaderboard != null) {
					String originalLeaderboard = key.substring(index + keyLen);
					leaderboardMappings.put(originalLeaderboard, mappedLeaderboard);

					if (mEnableDebugLogs) {
						buffer.append("\n    " + originalLeaderboard + " -> " + mappedLeaderboard);
					}
				}
			}
		}

		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug(buffer.toString());
		}
	}

	//****************************************************************************
	// Native Score Methods
	//****************************************************************************

	public void sendScore(String leaderboardId, long score) {
		// Fires the submitted event right after handing the score to the service, without waiting
		// for a result; the event carries the unmapped id the caller used.
		String mappedLeaderboardId = getMappedLeaderboardId(leaderboardId);
		Games.Leaderboards.submitScore(mBackend.getApiClient(), mappedLeaderboardId, score);
		SocialGamingManager.fireOnScoreSubmitted(mBackend.getModuleIdentifier(), leaderboardId, score);
	}

	public void requestScores(
			String leaderboardId,
			SocialGamingScore.Context leaderboardContext,
			SocialGamingScore.Timescope leaderboardTimeScope,
			boolean includePlayerInList) {

		// Map the existing data
		String mappedLeaderboardId = getMappedLeaderboardId(leaderboardId);
		// Friends and UserOnly both select the social collection; any other context uses the
		// public one.
		int lbContext;
		switch (leaderboardContext) {
		case Friends :
			lbContext = LeaderboardVariant.COLLECTION_SOCIAL;
			break;
		case UserOnly :
			lbContext = LeaderboardVariant.COLLECTION_SOCIAL;
			break;
		default:
			lbContext = LeaderboardVariant.COLLECTION_PUBLIC;
		}
		int lbTimescope;
		// Day and Week select the daily and weekly spans; any other timescope loads all-time
		// scores.
		switch (leaderboardTimeScope) {
		case Day:
			lbTimescope = LeaderboardVariant.TIME_SPAN_DAILY;
			break;
		case Week:
			lbTimescope = LeaderboardVariant.TIME_SPAN_WEEKLY;
			break;
		default:
			lbTimescope = LeaderboardVariant.TIME_SPAN_ALL_TIME;
		}

		// Get needed data for player centered scoreboard
		Player currentPlayer = Games.Players.getCurrentPlayer(mBackend.getApiClient());
		// Asks for a page of 25 scores centred on the current player; that player's id and name
		// are captured now so the listener can recognise or add them later.
		PendingResult<Leaderboards.LoadScoresResult> result = Games.Leaderboards.loadPlayerCenteredScores(mBackend.getApiClient(), mappedLeaderboardId, lbTimescope, lbContext, 25);
		result.setResultCallback(new OnScoreboardLoadedListener(
				mBackend.getModuleIdentifier(),
				leaderboardId,
				currentPlayer.getPlayerId(),
				currentPlayer.getDisplayName(),
				includePlayerInList));
	}

	public void showLeaderboard(String leaderboardId, SocialGamingScore.Context leaderboardContext, SocialGamingScore.Timescope leaderboardTimeScope) {

		Games.Leaderboards.getAllLeaderboardsIntent(mBackend.getApiClient());
		// A fresh unused request code is taken for each screen shown.
		int requestCode = GooglePlayServicesWrapper.getInstance().getUnusedResultCode();
		Intent intent;
		// A null or empty id opens the list of all leaderboards instead of a single one.
		if (leaderboardId == null || "".equals(leaderboardId)) {
			intent = Games.Leaderboards.getAllLeaderboardsIntent(mBackend.getApiClient());
		} else {
			String mappedLeaderboardId = getMappedLeaderboardId(leaderboardId);
			intent = Games.Leaderboards.getLeaderboardIntent(mBackend.getApiClient(), mappedLeaderboardId);
		}
		FrameworkWrapper.getActivity().startActivityForResult(intent, requestCode);
	}

	/*************************************************************************************
	 * Private Helpers
	 ************************************************************************************/

	private String getMappedLeaderboardId(String originalLeaderboardId) {
		// An id with no mapping, including null, is returned unchanged.
		String mappedLeaderboard = leaderboardMappings.get(originalLeaderboardId);
		return mappedLeaderboard != null ? mappedLeaderboard : originalLeaderboardId;
	}

	/*************************************************************************************
	 * Callback Helpers
	 ************************************************************************************/

	private class OnScoreboardLoadedListener implements ResultCallback<Leaderboards.LoadScoresResult> {

		/**
		 * These values are captured when the load starts, so the callback reports against the
		 * leaderboard and player that were current then.
		 */
		private String moduleIdentifier;

		private String playerIdentifier;

		private String playerName;

		private String leaderboardIdentifier;

		/**
		 * When false, the current player's own entry is dropped; when true, the player always
		 * appears, added with score 0 if the page lacks them.
		 */
		private boolean includePlayer;

		public OnScoreboardLoadedListener(
				String moduleIdentifier,
				String leaderboardId,
				String playerIdentifier,
				String playerName,
				boolean includePlayer) {

			this.moduleIdentifier = moduleIdentifier;
			this.playerIdentifier = playerIdentifier;
			this.playerName = playerName;
			this.leaderboardIdentifier = leaderboardId;
			this.includePlayer = includePlayer;
		}

		@Override
		public void onResult(Leaderboards.LoadScoresResult result) {

			if (mEnableDebugLogs) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("SocialGamingBackendGooglePlay(): onScoresLoaded()\n");
				buffer.append("    StatusCode: " + result.getStatus().getStatusCode() + "\n" );
				buffer.append("    Thread: " + FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(buffer.toString());
			}

			int statusCode = result.getStatus().getStatusCode();
			LeaderboardScoreBuffer scores = result.getScores();

			// On failure, only a failure event fires, and the score buffer is closed if present.
			if (statusCode != GamesStatusCodes.STATUS_OK) {
				SocialGamingManager.fireOnFailedToReceiveScores(mBackend.getModuleIdentifier(), leaderboardIdentifier);
				if (scores != null) {
					scores.close();
				}
			} else {
				boolean playerScoreAdded = false;
				int scoreCount = scores.getCount();
				ArrayList<SocialGamingScore> scoreList = new ArrayList<SocialGamingScore>(scoreCount);
				for (int i = 0; i < scoreCount; i++) {
					LeaderboardScore item = scores.get(i);
					// The current player is recognised by player id.
					boolean isPlayerScore = playerIdentifier.equals(item.getScoreHolder().getPlayerId());

					if (this.includePlayer == false && isPlayerScore) {
						continue;
					}
					if (isPlayerScore) {
						playerScoreAdded = true;
					}

					Uri iconUrl = item.getScoreHolderIconImageUri();
					// A missing icon is passed on as an empty string rather than null.
					String iconString = "";
					if (iconUrl != null) {
						iconString = iconUrl.toString();
					}

					// Each kept score holder is announced as a player before the list event fires.
					SocialGamingManager.fireOnCreatePlayer(
							moduleIdentifier,
							item.getScoreHolder().getPlayerId(), 
							item.getScoreHolder().getDisplayName(),
							iconString);
					
					SocialGamingScore entry = new SocialGamingScore(
							item.getScoreHolder().getPlayerId(),
							item.getScoreHolder().getDisplayName(),
							item.getRawScore());

					scoreList.add(entry);
				}

				// The fallback entry is appended last with score 0L, not ranked among the others;
				// for example, with includePlayer true and 25 loaded entries that exclude the
				// player, the list holds 26 entries with the player at the end.
				if ( playerScoreAdded == false && includePlayer ) {
					SocialGamingScore entry = new SocialGamingScore(playerIdentifier, playerName, 0L);
					scoreList.add(entry);
				}

				// Closed only after every value has been copied into SocialGamingScore objects,
				// just before the list is reported.
				scores.close();
				SocialGamingManager.fireOnScoresReceived(mBackend.getModuleIdentifier(), leaderboardIdentifier, scoreList);
			}
		}
	}
}
