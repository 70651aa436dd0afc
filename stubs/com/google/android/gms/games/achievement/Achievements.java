// Stand-in for Google Play Games' Achievements API over the in-memory game service: the run
// defines the achievements; unlock and setSteps change them (steps only go forward and unlock at
// the total); a load hands out a snapshot; the achievements UI is a plain intent.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GameService;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Achievements {

	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	public interface LoadAchievementsResult extends Result {
		AchievementBuffer getAchievements();
	}

	private static final LinkedHashMap<String, Achievement> sAchievements = new LinkedHashMap<String, Achievement>();

	public static void define(String achievementId, String name, int type, int totalSteps) {
		sAchievements.put(achievementId, new Achievement(achievementId, name, type, totalSteps));
	}

	/** The achievement as the service holds it now. */
	public static Achievement get(String achievementId) {
		Achievement achievement = sAchievements.get(achievementId);
		return achievement != null ? achievement.copy() : null;
	}

	public static void clear() {
		sAchievements.clear();
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		GameService.currentPlayer(client);
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}

	/**
	 * forceReload is ignored: every load copies the current in-memory achievements, whereas the
	 * real API uses it to bypass locally cached data.
	 */
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		GameService.currentPlayer(client);
		final Status status = GameService.status(true);
		final ArrayList<Achievement> achievements = new ArrayList<Achievement>();
		if (status.getStatusCode() == 0) {
			for (Achievement achievement : sAchievements.values()) {
				achievements.add(achievement.copy());
			}
		}
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public AchievementBuffer getAchievements() {
				return new AchievementBuffer(achievements);
			}
		});
	}

	public void unlock(GoogleApiClient client, String achievementId) {
		GameService.currentPlayer(client);
		Achievement achievement = sAchievements.get(achievementId);
		if (achievement != null) {
			achievement.mState = Achievement.STATE_UNLOCKED;
			achievement.mCurrentSteps = achievement.getTotalSteps();
		}
	}

	public void setSteps(GoogleApiClient client, String achievementId, int numSteps) {
		GameService.currentPlayer(client);
		Achievement achievement = sAchievements.get(achievementId);
		if (achievement != null && achievement.getType() == Achievement.TYPE_INCREMENTAL && numSteps > achievement.mCurrentSteps) {
			achievement.mCurrentSteps = Math.min(numSteps, achievement.getTotalSteps());
			if (achievement.mCurrentSteps == achievement.getTotalSteps()) {
				achievement.mState = Achievement.STATE_UNLOCKED;
			}
		}
	}
}
