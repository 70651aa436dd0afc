package com.hg.framework;

/**
 * A player's score on a leaderboard, as the social gaming backends hand it to the game.
 */
public class SocialGamingScore {

	/**
	 * Whose scores a leaderboard shows.
	 */
	public enum Context {
		Global,
		Friends,
		UserOnly;
	}

	/**
	 * The time span a leaderboard covers.
	 */
	public enum Timescope {
		Day,
		Week,
		AllTime;
	}

	public final String playerIdentifier;
	public final String playerName;
	public final long score;

	public SocialGamingScore(String playerIdentifier, String playerName, long score) {
		this.playerIdentifier = playerIdentifier;
		this.playerName = playerName;
		this.score = score;
	}
}
