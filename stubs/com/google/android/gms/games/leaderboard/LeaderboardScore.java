// Stand-in for Google Play Games' LeaderboardScore: a player's best score on a leaderboard.
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Player;

public class LeaderboardScore {

	private final Player mScoreHolder;
	private final long mRawScore;

	LeaderboardScore(Player scoreHolder, long rawScore) {
		mScoreHolder = scoreHolder;
		mRawScore = rawScore;
	}

	public Player getScoreHolder() {
		return mScoreHolder;
	}

	public Uri getScoreHolderIconImageUri() {
		return mScoreHolder.getIconImageUri();
	}

	public long getRawScore() {
		return mRawScore;
	}
}
