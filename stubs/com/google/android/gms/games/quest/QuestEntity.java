// Stand-in for Google Play Games' QuestEntity: the quest object that the service hands out and that
// the quests UI returns in its result intent ("quest" extra). Parcelling keeps only the id and
// reads the quest back from the service.
package com.google.android.gms.games.quest;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class QuestEntity implements Quest, Parcelable {

	private static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;

	private final String mQuestId;
	private final String mName;
	private final String mDescription;
	private final long mStartTimestamp = System.currentTimeMillis();
	final ArrayList<Milestone> mMilestones = new ArrayList<Milestone>();
	int mState = STATE_OPEN;

	QuestEntity(String questId, String name, String description) {
		mQuestId = questId;
		mName = name;
		mDescription = description;
	}

	/** Adds a milestone reached by counting the event target times. */
	public QuestEntity addMilestone(String milestoneId, String eventId, long targetProgress, byte[] rewardData) {
		mMilestones.add(new Milestone(milestoneId, eventId, targetProgress, rewardData));
		return this;
	}

	/** The first milestone not yet claimed, or the last one when all are claimed. */
	@Override
	public Milestone getCurrentMilestone() {
		for (Milestone milestone : mMilestones) {
			if (milestone.mState != Milestone.STATE_CLAIMED) {
				return milestone;
			}
		}
		return mMilestones.isEmpty() ? null : mMilestones.get(mMilestones.size() - 1);
	}

	@Override
	public String getQuestId() {
		return mQuestId;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getDescription() {
		return mDescription;
	}

	@Override
	public String getIconImageUrl() {
		return null;
	}

	@Override
	public String getBannerImageUrl() {
		return null;
	}

	@Override
	public long getStartTimestamp() {
		return mStartTimestamp;
	}

	@Override
	public long getEndTimestamp() {
		return mStartTimestamp + WEEK_MILLIS;
	}

	@Override
	public int getState() {
		return mState;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mQuestId);
	}

	public static final Parcelable.Creator<QuestEntity> CREATOR = new Parcelable.Creator<QuestEntity>() {
		@Override
		public QuestEntity createFromParcel(Parcel in) {
			return Quests.find(in.readString());
		}

		@Override
		public QuestEntity[] newArray(int size) {
			return new QuestEntity[size];
		}
	};
}
