// Stand-in for Google Play Games' Quests API over the in-memory game service: the run defines the
// quests and their milestones; an open quest can be accepted; after that, the events of its current
// milestone count towards it (Events.increment) until it completes, which the registered listener
// hears on the main thread; a completed milestone is claimed once, then the next one is current.
// The quest UIs are plain intents.
package com.google.android.gms.games.quest;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GameService;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Quests {

	public static final String ACTION_SHOW_QUEST = "com.google.android.gms.games.SHOW_QUEST";
	public static final String ACTION_SHOW_QUESTS = "com.google.android.gms.games.SHOW_QUESTS";
	public static final String EXTRA_QUEST_ID = "questId";

	public interface AcceptQuestResult extends Result {
		Quest getQuest();
	}

	public interface ClaimMilestoneResult extends Result {
		Quest getQuest();
		Milestone getMilestone();
	}

	public interface LoadQuestsResult extends Result {
		QuestBuffer getQuests();
	}

	private static final LinkedHashMap<String, QuestEntity> sQuests = new LinkedHashMap<String, QuestEntity>();
	private static QuestUpdateListener sListener;

	public static QuestEntity define(String questId, String name, String description) {
		QuestEntity quest = new QuestEntity(questId, name, description);
		sQuests.put(questId, quest);
		return quest;
	}

	public static QuestEntity find(String questId) {
		return sQuests.get(questId);
	}

	public static void clear() {
		sQuests.clear();
		sListener = null;
	}

	/** Counts an event towards the accepted quests whose current milestone waits for it. */
	public static void onEvent(String eventId, long amount) {
		for (final QuestEntity quest : sQuests.values()) {
			Milestone milestone = quest.getCurrentMilestone();
			if (quest.mState == Quest.STATE_ACCEPTED && milestone != null && milestone.mEventId.equals(eventId)) {
				milestone.mCurrentProgress = Math.min(milestone.mCurrentProgress + amount, milestone.getTargetProgress());
				if (milestone.mCurrentProgress == milestone.getTargetProgress()) {
					milestone.mState = Milestone.STATE_COMPLETED_NOT_CLAIMED;
					quest.mState = Quest.STATE_COMPLETED;
					final QuestUpdateListener listener = sListener;
					if (listener != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								listener.onQuestCompleted(quest);
							}
						});
					}
				}
			}
		}
	}

	public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
		GameService.currentPlayer(client);
		sListener = listener;
	}

	public void unregisterQuestUpdateListener(GoogleApiClient client) {
		GameService.currentPlayer(client);
		sListener = null;
	}

	public Intent getQuestIntent(GoogleApiClient client, String questId) {
		GameService.currentPlayer(client);
		return new Intent(ACTION_SHOW_QUEST).putExtra(EXTRA_QUEST_ID, questId);
	}

	public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
		GameService.currentPlayer(client);
		return new Intent(ACTION_SHOW_QUESTS).putExtra("questSelectors", questSelectors);
	}

	/**
	 * sortOrder and forceReload are ignored: matching quests come back in the order they were
	 * defined and always from the in-memory map, whereas the real API sorts by sortOrder and uses
	 * forceReload to bypass cached data.
	 */
	public PendingResult<LoadQuestsResult> load(GoogleApiClient client, int[] questSelectors, int sortOrder, boolean forceReload) {
		GameService.currentPlayer(client);
		final Status status = GameService.status(true);
		final ArrayList<Quest> quests = new ArrayList<Quest>();
		for (QuestEntity quest : sQuests.values()) {
			for (int state : questSelectors) {
				if (quest.mState == state) {
					quests.add(quest);
				}
			}
		}
		return new PendingResult<LoadQuestsResult>(new LoadQuestsResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public QuestBuffer getQuests() {
				return status.getStatusCode() == 0 ? new QuestBuffer(quests) : null;
			}
		});
	}

	public PendingResult<AcceptQuestResult> accept(GoogleApiClient client, String questId) {
		GameService.currentPlayer(client);
		final QuestEntity quest = sQuests.get(questId);
		final Status status = GameService.status(quest != null && quest.mState == Quest.STATE_OPEN);
		if (status.getStatusCode() == 0) {
			quest.mState = Quest.STATE_ACCEPTED;
		}
		return new PendingResult<AcceptQuestResult>(new AcceptQuestResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public Quest getQuest() {
				return status.getStatusCode() == 0 ? quest : null;
			}
		});
	}

	public PendingResult<ClaimMilestoneResult> claim(GoogleApiClient client, String questId, String milestoneId) {
		GameService.currentPlayer(client);
		final QuestEntity quest = sQuests.get(questId);
		final Milestone milestone = quest != null ? quest.getCurrentMilestone() : null;
		final Status status = GameService.status(milestone != null && milestone.getMilestoneId().equals(milestoneId)
				&& milestone.mState == Milestone.STATE_COMPLETED_NOT_CLAIMED);
		if (status.getStatusCode() == 0) {
			milestone.mState = Milestone.STATE_CLAIMED;
			if (quest.getCurrentMilestone() != milestone) {
				quest.mState = Quest.STATE_ACCEPTED;
			}
		}
		return new PendingResult<ClaimMilestoneResult>(new ClaimMilestoneResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public Quest getQuest() {
				return status.getStatusCode() == 0 ? quest : null;
			}

			@Override
			public Milestone getMilestone() {
				return status.getStatusCode() == 0 ? milestone : null;
			}
		});
	}
}
