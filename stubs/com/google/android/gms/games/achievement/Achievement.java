// Stand-in for Google Play Games' Achievement: a standard or incremental achievement of the
// in-memory game service, with its state and steps.
package com.google.android.gms.games.achievement;

/**
 * Unlike the Play Games Achievement interface, this is a concrete class: an entry starts revealed
 * with no steps done, and copy() snapshots its state and steps.
 */
public class Achievement {

	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;

	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;

	private final String mAchievementId;
	private final String mName;
	private final int mType;
	private final int mTotalSteps;
	int mState = STATE_REVEALED;
	int mCurrentSteps;

	Achievement(String achievementId, String name, int type, int totalSteps) {
		mAchievementId = achievementId;
		mName = name;
		mType = type;
		mTotalSteps = totalSteps;
	}

	Achievement copy() {
		Achievement copy = new Achievement(mAchievementId, mName, mType, mTotalSteps);
		copy.mState = mState;
		copy.mCurrentSteps = mCurrentSteps;
		return copy;
	}

	public String getAchievementId() {
		return mAchievementId;
	}

	public String getName() {
		return mName;
	}

	public int getType() {
		return mType;
	}

	public int getState() {
		return mState;
	}

	public int getCurrentSteps() {
		return mCurrentSteps;
	}

	public int getTotalSteps() {
		return mTotalSteps;
	}
}
