// Stand-in for Google Play Games' QuestUpdateListener: told on the main thread when an accepted
// quest's milestone is completed.
package com.google.android.gms.games.quest;

public interface QuestUpdateListener {

	void onQuestCompleted(Quest quest);
}
