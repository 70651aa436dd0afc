package com.hg.framework;

/**
 * An achievement as the social gaming backends hand it to the game: its identifier, its current
 * and total progress, and whether it is unlocked.
 */
public class SocialGamingAchievement {

	public String achievementIdentifier;
	public int currentProgress;
	public int totalProgress;
	public boolean isUnlocked;

	public SocialGamingAchievement(String achievementIdentifier, int currentProgress, int totalProgress, boolean isUnlocked) {
		this.achievementIdentifier = achievementIdentifier;
		this.currentProgress = currentProgress;
		this.totalProgress = totalProgress;
		this.isUnlocked = isUnlocked;
	}
}
