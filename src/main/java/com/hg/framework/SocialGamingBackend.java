/*
 * Declares the calls that SocialGamingManager forwards to one module's backend, with the module
 * identifier already removed. Every method returns nothing, so any outcome has to be reported by
 * the backend calling the manager's static fire* methods, which pass it on to all registered
 * listeners. The manager calls init right after creating the backend and dispose when the module
 * is removed.
 */
package com.hg.framework;

/**
 * A social gaming service behind SocialGamingManager; results leave through the manager's fire*
 * events.
 */
public interface SocialGamingBackend {

	/**
	 * SocialGamingManager.create calls this before storing the backend, so no forwarded call can
	 * reach the backend first.
	 */
	void init();

	void dispose();

	void login();

	void logout();

	void requestImage(String objectIdentifier, SocialGamingManager.ImageRequestType requestType, String imageUrl);

	void unlockAchievement(String achievementId, boolean forceSend);

	void setAchievementProgress(String achievementId, int steps, int totalSteps, boolean forceSend);

	void showAchievements();

	void requestAchievements();

	void sendScore(String boardId, long score);

	void requestScores(String leaderboardId, SocialGamingScore.Context context, SocialGamingScore.Timescope timeScope, boolean includePlayer);

	void showLeaderboard(String boardId, SocialGamingScore.Context boardContext, SocialGamingScore.Timescope timeScope);

	void showRequests();

	void sendRequest(SocialGamingRequest.RequestType requestType, byte[] requestData, byte[] iconData, String description);

	void getRequests(boolean queryInbox);

	void acceptRequest(String requestIdentifier);

	void dismissRequest(String requestIdentifier);

	void showQuests(String questIdentifier);

	void loadQuests();

	void acceptQuest(String questId);

	void claimQuest(String questId, String milestoneId);

	void sendQuestEvent(String eventId, int increment);
}
