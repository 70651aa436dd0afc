/*
 * Connects Google Play Games quests to the framework's SocialGamingManager events. acceptQuest and
 * claimQuest reject empty ids up front. They and loadQuests then make asynchronous Games.Quests
 * calls, and their callbacks push each returned quest snapshot through updateNativeQuest before
 * firing a success or failure event. UI results and completion notices come in through
 * onQuestsUIClosed, onQuestSelected and the nested UpdateListener, which forwards completions to
 * every attached helper. When a completed quest is picked in the quest UI, claimQuest runs
 * automatically. mapQuestState turns platform quest and milestone states into the integer codes 0
 * to 7 sent with each quest snapshot.
 */
package com.hg.framework;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.QuestEntity;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;

import java.util.ArrayList;

public class QuestHelper {
	
	/**
	 * Integer state codes passed to SocialGamingManager with each quest snapshot; mapQuestState is
	 * the only place in this class that produces them.
	 */
	private static final int CC_QUEST_STATE_UNKNOWN = 0;
	private static final int CC_QUEST_STATE_UPCOMING = 1;
	private static final int CC_QUEST_STATE_OPEN = 2;
	private static final int CC_QUEST_STATE_ACCEPTED = 3;
	private static final int CC_QUEST_STATE_COMPLETED = 4;
	private static final int CC_QUEST_STATE_CLAIMED = 5;
	private static final int CC_QUEST_STATE_EXPIRED = 6;
	private static final int CC_QUEST_STATE_FAILED = 7;
	
	private SocialGamingBackendGooglePlay	mBackend = null;
	private boolean							mEnableDebugLogs = false;
	
	/* CONSTRUCTORS */

	public QuestHelper(SocialGamingBackendGooglePlay backend, boolean enableDebugLogs)
	{
		mBackend = backend;
		mEnableDebugLogs = enableDebugLogs;
	}
	
	/* PUBLIC INTERFACE */
	
	public void acceptQuest(String questId)
	{
		// A null or empty id fails at once, on the calling thread, without contacting the API; the
		// failure event carries the id as given, which may be null.
		if ((null == questId) || (0 == questId.length())) {
			SocialGamingManager.fireOnFailedToAcceptQuest(mBackend.getModuleIdentifier(), questId);
			return;
		}
		
		/* Execute Request */
		PendingResult<Quests.AcceptQuestResult> request = Games.Quests.accept(mBackend.getApiClient(), questId);
		request.setResultCallback(new ResultCallback<Quests.AcceptQuestResult>() {
			@Override
			public void onResult(final Quests.AcceptQuestResult result) {
				if (mEnableDebugLogs) {
					StringBuffer log = new StringBuffer();
					log.append("SocialGamingBackendGooglePlay(").append(mBackend.getModuleIdentifier()).append("): onQuestAccepted()\n");
					log.append("    StatusCode: ").append(result.getStatus().getStatusCode()).append("\n");
					log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
					FrameworkWrapper.logDebug(log.toString());
				}
				
				/* Handle Result */
				int statusCode = result.getStatus().getStatusCode();
				Quest quest = result.getQuest();
				
				// Success needs both an OK status and a non-null quest. The snapshot is pushed
				// before the accepted event so that listeners already see the new state. Failure
				// reports the requested questId, not any id from the result.
				if ((GamesStatusCodes.STATUS_OK == statusCode) && (null != quest)) {
					updateNativeQuest(quest);
					SocialGamingManager.fireOnQuestAccepted(mBackend.getModuleIdentifier(), quest.getQuestId());
				} else {
					SocialGamingManager.fireOnFailedToAcceptQuest(mBackend.getModuleIdentifier(), questId);
				}
			}
		});
	}
	
	public void claimQuest(String questId, String milestoneId)
	{
		// Both ids are required; if either is null or empty, the failure event fires synchronously
		// with the ids unchanged.
		if ((null == questId) || (0 == questId.length()) || (null == milestoneId) || (0 == milestoneId.length())) {
			SocialGamingManager.fireOnFailedToClaimQuest(mBackend.getModuleIdentifier(), questId, milestoneId);
			return;
		}
		
		/* Execute Request */
		PendingResult<Quests.ClaimMilestoneResult> request = Games.Quests.claim(mBackend.getApiClient(), questId, milestoneId);
		request.setResultCallback(new ResultCallback<Quests.ClaimMilestoneResult>() {
			@Override
			public void onResult(final Quests.ClaimMilestoneResult result) {
				if (mEnableDebugLogs) {
					StringBuffer log = new StringBuffer();
					log.append("SocialGamingBackendGooglePlay(").append(mBackend.getModuleIdentifier()).append("): onQuestClaimed()\n");
					log.append("    StatusCode: ").append(result.getStatus().getStatusCode()).append("\n");
					log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
					FrameworkWrapper.logDebug(log.toString());
				}
				
				/* Handle Result */
				int statusCode = result.getStatus().getStatusCode();
				Quest quest = result.getQuest();
				Milestone milestone = result.getMilestone();
				
				// The milestone must be non-null for success even though only the quest is
				// forwarded; the snapshot sent then reflects the quest's current milestone after
				// the claim.
				if ((GamesStatusCodes.STATUS_OK == statusCode) && (null != quest) && (null != milestone)) {
					updateNativeQuest(quest);
					SocialGamingManager.fireOnQuestClaimed(mBackend.getModuleIdentifier(), quest.getQuestId());
				} else {
					SocialGamingManager.fireOnFailedToClaimQuest(mBackend.getModuleIdentifier(), questId, milestoneId);
				}
			}
		});
	}

	public void showQuests(final String questId)
	{
		Intent intent = null;
		// A non-empty id opens the screen for that single quest; otherwise the list shows quests
		// in every state. Either way the result comes back to the activity under the backend's
		// quests request code.
		if (questId != null && questId.length() != 0)
			intent = Games.Quests.getQuestIntent(mBackend.getApiClient(), questId);
		else
			intent = Games.Quests.getQuestsIntent(mBackend.getApiClient(), Quest.QUEST_STATE_ALL);
		
		FrameworkWrapper.getActivity().startActivityForResult(intent, mBackend.getShowQuestsRequestCode());
	}
	
	public void loadQuests() {
		/* Execute Request */
		PendingResult<Quests.LoadQuestsResult> request = Games.Quests.load(mBackend.getApiClient(), Quest.QUEST_STATE_ALL, 1, false);
		request.setResultCallback(new ResultCallback<Quests.LoadQuestsResult>() {
			@Override
			public void onResult(final Quests.LoadQuestsResult result) {
				// The log is created only when debugging is on, and every later append is guarded
				// by the same flag, so the null buffer is never touched; on the failure path it is
				// built but never written.
				StringBuffer log = null;
				if (mEnableDebugLogs) {
					log = new StringBuffer();
					log.append("SocialGamingBackendGooglePlay(").append(mBackend.getModuleIdentifier()).append("): onQuestsLoaded()\n");
					log.append("    StatusCode: ").append(result.getStatus().getStatusCode()).append("\n");
					log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				}

	            /* Handle Result */
				int statusCode = result.getStatus().getStatusCode();
	            if (statusCode != GamesStatusCodes.STATUS_OK) {
					SocialGamingManager.fireOnFailedToLoadQuests(mBackend.getModuleIdentifier());
	            } else {
		            QuestBuffer quests = result.getQuests();
		            // Each quest is pushed to the native side one at a time, followed by a single
		            // loaded event; an empty buffer still ends in fireOnQuestsLoaded.
		            int count = quests.getCount();
		            for (int i = 0; i < count; ++i) {
		                Quest quest = quests.get(i);
		                
		                if (mEnableDebugLogs) {
			        		log.append("\n    Quest: ").append(quest.getQuestId());
			        		log.append("\n      Name: ").append(quest.getName());
			        		log.append("\n      Description: ").append(quest.getDescription());
			        		log.append("\n      State: ").append(mapQuestState(quest));
		                }

		                updateNativeQuest(quest);
		            }
					if (mEnableDebugLogs) {
						FrameworkWrapper.logDebug(log.toString());
					}

		            // The buffer is released only after the loop, because updateNativeQuest reads
		            // each quest's fields synchronously while the buffer is still open.
		            quests.close();
		            SocialGamingManager.fireOnQuestsLoaded(mBackend.getModuleIdentifier());
	            }
			}
        });
	}
	
	public void sendQuestEvent(final String eventId, final int amount) {
		// Fire-and-forget: no callback, result or id check, and no SocialGamingManager event is
		// raised for it.
		Games.Events.increment(mBackend.getApiClient(), eventId, amount);
	}

	/* DELEGATE METHODS */
	
	public void onQuestsUIClosed(int resultCode, Intent data) {
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(").append(mBackend.getModuleIdentifier()).append("): onActivityResult()\n");
			log.append("    StatusCode: ").append(resultCode).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		// The UI-closed event fires for every result code, before any quest handling, so
		// cancelling the screen still reports the close.
		SocialGamingManager.fireOnSocialGamingUIClosed(mBackend.getModuleIdentifier());
		
		if (resultCode == android.app.Activity.RESULT_OK) {
		    // Get the selected quest from the intent.
		    Bundle extras = data.getExtras();
		    // On RESULT_OK the returned intent is expected to carry the chosen quest as a
		    // parcelable under the "quest" key.
		    QuestEntity quest = extras.getParcelable("quest");
		    
			// An accepted quest is reported directly. A completed one is claimed, and its outcome
			// arrives later through the claim events. Any other state only produces the UI-closed
			// event.
			if(quest.getState() == Quest.STATE_ACCEPTED) {
				updateNativeQuest(quest);
				SocialGamingManager.fireOnQuestAccepted(mBackend.getModuleIdentifier(), quest.getQuestId());
			} else if(quest.getState() == Quest.STATE_COMPLETED) {
				claimQuest(quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId());
			}
		}
	}
	
	/**
	 * Invoked by UpdateListener for each attached helper: the snapshot comes first, then the
	 * completion event with the current milestone's id.
	 */
	public void onQuestCompleted(Quest quest) {
		updateNativeQuest(quest);
		SocialGamingManager.fireOnQuestCompleted(mBackend.getModuleIdentifier(), quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId());
	}
	
	/**
	 * A null quest is ignored. Unlike onQuestsUIClosed, the snapshot is pushed for every state
	 * before branching, and only accepted or completed quests raise further events.
	 */
	public void onQuestSelected(Quest quest) {
		if (null != quest) {
			updateNativeQuest(quest);
			if(quest.getState() == Quest.STATE_ACCEPTED) {
				SocialGamingManager.fireOnQuestAccepted(mBackend.getModuleIdentifier(), quest.getQuestId());
			} else if(quest.getState() == Quest.STATE_COMPLETED) {
				claimQuest(quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId());
			}
		}
	}
	
	/* PRIVATE SCOPE */
	
	private void updateNativeQuest(Quest quest) {
		// All progress, target and reward fields come from the current milestone only, alongside
		// the quest's own name, images, timestamps and mapped state.
		Milestone milestone = quest.getCurrentMilestone();
		SocialGamingManager.fireOnQuestReceived(mBackend.getModuleIdentifier(), quest.getQuestId(),
				quest.getName(), quest.getDescription(),
				milestone.getMilestoneId(), milestone.getCurrentProgress(), milestone.getTargetProgress(),
				quest.getIconImageUrl(), quest.getBannerImageUrl(),
				quest.getStartTimestamp(), quest.getEndTimestamp(), mapQuestState(quest), milestone.getCompletionRewardData());
	}
	
	/**
	 * Milestone state wins over quest state. For example, a quest in STATE_COMPLETED whose
	 * milestone is STATE_CLAIMED maps to 5, not 4. A quest in STATE_OPEN whose milestone is not
	 * completed maps to 2. Unmatched states, or a null quest, give 0.
	 */
	public int mapQuestState(Quest quest) {
		if (quest == null) {
			return CC_QUEST_STATE_UNKNOWN;
		}
				
		Milestone currentMilestone = quest.getCurrentMilestone();
		if (currentMilestone != null) {
			switch (currentMilestone.getState()) {
			case Milestone.STATE_COMPLETED_NOT_CLAIMED:
				return CC_QUEST_STATE_COMPLETED;
			case Milestone.STATE_CLAIMED:
				return CC_QUEST_STATE_CLAIMED;
			}
		}
		
		switch (quest.getState()) {
		case Quest.STATE_UPCOMING:
			return CC_QUEST_STATE_UPCOMING;
		case Quest.STATE_OPEN:
			return CC_QUEST_STATE_OPEN;
		case Quest.STATE_ACCEPTED:
			return CC_QUEST_STATE_ACCEPTED;
		case Quest.STATE_COMPLETED:
			return CC_QUEST_STATE_COMPLETED;
		case Quest.STATE_EXPIRED:
			return CC_QUEST_STATE_EXPIRED;
		case Quest.STATE_FAILED:
			return CC_QUEST_STATE_FAILED;
		}
		
		return CC_QUEST_STATE_UNKNOWN;
	}
	
	
	/* NESTED CLASSES */
	
	public static class UpdateListener implements QuestUpdateListener {
		
		public static boolean isAttached = false;
		/**
		 * Helpers that receive completion callbacks; the list holds no duplicates and no nulls.
		 */
		private ArrayList<QuestHelper> 	mAttachedListeners = new ArrayList<QuestHelper>();
		private boolean					mEnableDebugLogs = false;

		public UpdateListener(boolean enableDebugLogs) {
			mEnableDebugLogs = enableDebugLogs;
		}
		
		@SuppressWarnings("synthetic-access")
		public void attachListener(QuestHelper listener) {
			// The contains check stops a helper from being registered twice, so each attached
			// helper is notified once per completion.
			if (!mAttachedListeners.contains(listener)) {
				if (null != listener) {
					mAttachedListeners.add(listener);
				}
			}
		}

		@SuppressWarnings("synthetic-access")
		public void removeListener(QuestHelper listener) {
			// Removing a helper that was never attached leaves the list unchanged.
			mAttachedListeners.remove(listener);			
		}
		
		public int getListenerCount() {
			return mAttachedListeners.size();
		}
		
		@Override
		@SuppressWarnings("synthetic-access")
		public void onQuestCompleted(Quest quest) {
			// A null quest is dropped before logging or fan-out.
			if (null != quest) {
				if (mEnableDebugLogs) {
					StringBuffer log = new StringBuffer();
					log.append("SocialGamingBackendGooglePlay(): onQuestCompleted()\n");
					log.append("    QuestID: ").append(quest.getQuestId()).append("\n");
					log.append("    Name: ").append(quest.getName()).append("\n");
					log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
					FrameworkWrapper.logDebug(log.toString());
				}
				
				// Every attached helper gets the same quest object in attachment order, so one
				// completion produces one snapshot and one event per helper.
				for (QuestHelper requestHelper : mAttachedListeners) {
					requestHelper.onQuestCompleted(quest);
				}
			}
		}

	}


}
