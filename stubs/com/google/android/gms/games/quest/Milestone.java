// Stand-in for Google Play Games' Milestone: a step of a quest, reached when its event has been
// counted target times after the quest was accepted; its reward is claimed once.
package com.google.android.gms.games.quest;

public class Milestone {

	public static final int STATE_NOT_COMPLETED = 2;
	public static final int STATE_COMPLETED_NOT_CLAIMED = 3;
	public static final int STATE_CLAIMED = 4;

	private final String mMilestoneId;
	final String mEventId;
	private final long mTargetProgress;
	private final byte[] mCompletionRewardData;
	long mCurrentProgress;
	int mState = STATE_NOT_COMPLETED;

	Milestone(String milestoneId, String eventId, long targetProgress, byte[] completionRewardData) {
		mMilestoneId = milestoneId;
		mEventId = eventId;
		mTargetProgress = targetProgress;
		mCompletionRewardData = completionRewardData;
	}

	public String getMilestoneId() {
		return mMilestoneId;
	}

	public long getCurrentProgress() {
		return mCurrentProgress;
	}

	public long getTargetProgress() {
		return mTargetProgress;
	}

	public byte[] getCompletionRewardData() {
		return mCompletionRewardData;
	}

	public int getState() {
		return mState;
	}
}
