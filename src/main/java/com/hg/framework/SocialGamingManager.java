/*
 * Keeps one backend per module identifier and one shared listener list, both static, and connects
 * them in two directions. create builds a backend through BackendFactory, initialises it and
 * stores it. Each forwarded call then looks up the module and passes its arguments on, or does
 * nothing when the module has no backend. Backends report back through the static fire* methods,
 * which call the matching method on every registered listener with the module identifier first.
 * Request lists and single requests have createNativeRequest called on them before any listener
 * sees them.
 */
package com.hg.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's entry to social gaming: creates the modules' backends by class name, forwards each
 * call to the module's backend and hands every result on to the registered listeners.
 */
public class SocialGamingManager {

	/**
	 * What an image requested through requestImage belongs to.
	 */
	public enum ImageRequestType {
		/**
		 * Goes unchanged from requestImage to the backend and comes back through onImageLoaded, so
		 * a listener can tell avatar, icon and banner results apart for the same object
		 * identifier.
		 */
		PLAYER_AVATAR,
		QUEST_ICON,
		QUEST_BANNER;
	}

	/**
	 * Every callback gets the module identifier first, so one listener registered once hears every
	 * module and has to filter by it. Callbacks run synchronously on whatever thread called the
	 * fire* method.
	 */
	public interface Listener {
		void onLogin(String moduleIdentifier, String playerIdentifier);
		void onLoginFailed(String moduleIdentifier);
		void onLogout(String moduleIdentifier);
		void onCreatePlayer(String moduleIdentifier, String playerIdentifier, String playerName, String avatarUrl);
		/**
		 * width, height and imageData are passed exactly as the backend gave them to
		 * fireOnImageLoaded; the manager neither checks nor copies them.
		 */
		void onImageLoaded(String moduleIdentifier, String objectIdentifier, ImageRequestType requestType, int width, int height, byte[] imageData);
		void onAchievementSubmitted(String moduleIdentifier, String achievementId);
		void onAchievementUnlocked(String moduleIdentifier, String achievementId);
		void onFailedToSubmitAchievement(String moduleIdentifier, String achievementId);
		/**
		 * The list is the same object the backend passed to fireOnAchievementsReceived and is
		 * shared by all listeners, so if one listener changes it, later listeners see the change.
		 */
		void onAchievementsReceived(String moduleIdentifier, ArrayList<SocialGamingAchievement> achievements);
		void onFailedToReceiveAchievements(String moduleIdentifier);
		void onScoreSubmitted(String moduleIdentifier, String boardId, long score);
		void onFailedToSubmitScore(String moduleIdentifier, String boardId, long score);
		void onScoresReceived(String moduleIdentifier, String boardId, ArrayList<SocialGamingScore> scores);
		void onFailedToReceiveScores(String moduleIdentifier, String boardId);
		void onSocialGamingUIClosed(String moduleIdentifier);
		void onCreateNativeRequest(String moduleIdentifier, String requestIdentifier, String sender, SocialGamingRequest.RequestType requestType, byte[] requestData);
		void onAddNativeRequestRecipient(String moduleIdentifier, String requestIdentifier, String recipientIdentifier, SocialGamingRequest.RecipientStatus status, boolean consumed);
		void onRequestSent(String moduleIdentifier);
		void onFailedToSendRequest(String moduleIdentifier, boolean cancelled);
		void onReceivedRequests(String moduleIdentifier, boolean inbox, ArrayList<SocialGamingRequest> requests);
		void onFailedToReceiveRequests(String moduleIdentifier, boolean inbox);
		void onRequestAccepted(String moduleIdentifier, String requestIdentifier);
		void onFailedToAcceptRequest(String moduleIdentifier, String requestIdentifier);
		void onRequestDismissed(String moduleIdentifier, String requestIdentifier);
		void onFailedToDismissRequest(String moduleIdentifier, String requestIdentifier);
		void onRequestReceived(String moduleIdentifier, SocialGamingRequest request);
		void onRequestRemoved(String moduleIdentifier, String requestIdentifier);
		/**
		 * silent is passed through unchanged. By the time this runs, createNativeRequest has
		 * already been called on every listed request.
		 */
		void onRequestsSelected(String moduleIdentifier, ArrayList<SocialGamingRequest> requests, boolean silent);
		/**
		 * The quest arrives as flat fields rather than an object. state is an int passed through
		 * as the backend gives it, and the progress and timestamp longs are not converted here.
		 */
		void onQuestReceived(String moduleIdentifier, String questId, String name, String description, String milestoneId,
				long currentProgress, long targetProgress, String iconUrl, String bannerUrl, long startTimestamp, long endTimestamp,
				int state, byte[] rewardData);
		void onQuestsLoaded(String moduleIdentifier);
		void onFailedToLoadQuests(String moduleIdentifier);
		void onQuestAccepted(String moduleIdentifier, String questId);
		void onFailedToAcceptQuest(String moduleIdentifier, String questId);
		void onQuestClaimed(String moduleIdentifier, String questId);
		void onFailedToClaimQuest(String moduleIdentifier, String questId, String milestoneId);
		void onQuestCompleted(String moduleIdentifier, String questId, String milestoneId);
	}

	/**
	 * Written only by create and dispose and read by every forwarded call. An entry exists from a
	 * create whose factory call returned non-null until the matching dispose.
	 */
	private static final HashMap<String, SocialGamingBackend> sBackends = new HashMap<String, SocialGamingBackend>();
	/**
	 * Copy-on-write, so each fire* loop walks a snapshot. A listener that adds or removes
	 * listeners during a callback does not break the loop or change who hears the current event.
	 */
	private static final CopyOnWriteArrayList<Listener> sListeners = new CopyOnWriteArrayList<Listener>();

	/**
	 * init runs before put, so the backend is initialised before any forwarded call can find it.
	 * If BackendFactory returns null, nothing is stored and every later call for this module is
	 * silently dropped.
	 */
	public static void create(String moduleIdentifier, String backendClassName, HashMap<String, String> backendData) {
		SocialGamingBackend backend = BackendFactory.createBackend(SocialGamingBackend.class, moduleIdentifier, backendClassName, backendData);
		if (backend != null) {
			backend.init();
			sBackends.put(moduleIdentifier, backend);
		}
	}

	public static void dispose(String moduleIdentifier) {
		// The backend is removed before dispose, so forwarded calls can no longer reach it while
		// it shuts down. An unknown or already disposed identifier does nothing.
		SocialGamingBackend backend = sBackends.remove(moduleIdentifier);
		if (backend != null) {
			backend.dispose();
		}
	}

	public static void addListener(Listener listener) {
		// addIfAbsent compares with equals, so a listener registered twice still receives each
		// event once. Listeners are called in registration order.
		sListeners.addIfAbsent(listener);
	}

	public static void removeListener(Listener listener) {
		// Removing a listener that was never added does nothing.
		sListeners.remove(listener);
	}

	// -----------------------------------------------------------------
	// Calls forwarded to the module's backend
	// -----------------------------------------------------------------

	public static void login(String moduleIdentifier) {
		// The lookup-then-forward pattern repeats in every method below. A module with no backend
		// gets no call and no failure event, so a caller waiting for onLogin or onLoginFailed
		// hears nothing.
		SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.login();
		}
	}

	public static void logout(String moduleIdentifier) {
		SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.logout();
		}
	}

	public static void requestImage(String moduleIdentifier, String objectIdentifier, ImageRequestType requestType, String imageUrl) {
		SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			// imageUrl, objectIdentifier and requestType reach the backend untouched; a result can
			// only come back through fireOnImageLoaded.
			backend.requestImage(objectIdentifier, requestType, imageUrl);
		}
	}

	public static void unlockAchievement(String moduleIdentifier, String achievementId, boolean forceSend) {
		SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.unlockAchievement(achievementId, forceSend);
		}
	}

	public static void setAchievementProgress(String moduleIdentifier, String achievementId, int steps, int totalSteps, boolean forceSend) {
		SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			// steps and totalSteps are forwarded without any range check, so values such as 3 of
			// 10, or even 12 of 10, reach the backend exactly as given.
			backend.setAchievementProgress(achievementId, steps, totalSteps, forceSend);
		}
	}

	public static void showAchievements(String moduleIdentifier) {
		SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.showAchievements();
		}
	}

	public static void requestAchievements(String moduleIdentifier) {
		SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.requestAchievements();
		}
	}

	public static void sendScore(String moduleIdentifier, String boardId, long score) {
		SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			// score stays a long all the way to the backend; nothing here narrows or rounds it.
			backend.sendScore(boardId, score);
		}
	}

	public static void requestScores(String moduleIdentifier, String leaderboardId, SocialGamingScore.Context context,
			SocialGamingScore.Timescope timeScope, boolean includePlayer) {
		SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			// context and timeScope are values from SocialGamingScore's enums, for example Friends
			// and Week. includePlayer is passed through unchanged.
			backend.requestScores(leaderboardId, context, timeScope, includePlayer);
		}
	}

	public static void showLeaderboard(String moduleIdentifier, String boardId, SocialGamingScore.Context boardContext,
			SocialGamingScore.Timescope timeScope) {
		SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.showLeaderboard(boardId, boardContext, timeScope);
		}
	}

	public static void showRequests(String moduleIdentifier) {
		SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.showRequests();
		}
	}

	public static void sendRequest(String moduleIdentifier, SocialGamingRequest.RequestType requestType, byte[] requestData,
			byte[] iconData, String description) {
		SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			// requestData and iconData are passed by reference and not copied here.
			backend.sendRequest(requestType, requestData, iconData, description);
		}
	}

	public static void getRequests(String moduleIdentifier, boolean queryInbox) {
		SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.getRequests(queryInbox);
		}
	}

	public static void acceptRequest(String moduleIdentifier, String requestIdentifier) {
		SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.acceptRequest(requestIdentifier);
		}
	}

	public static void dismissRequest(String moduleIdentifier, String requestIdentifier) {
		SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.dismissRequest(requestIdentifier);
		}
	}

	public static void showQuests(String moduleIdentifier, String questIdentifier) {
		SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.showQuests(questIdentifier);
		}
	}

	public static void loadQuests(String moduleIdentifier) {
		SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.loadQuests();
		}
	}

	public static void acceptQuest(String moduleIdentifier, String questId) {
		SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			backend.acceptQuest(questId);
		}
	}

	public static void claimQuest(String moduleIdentifier, String questId, String milestoneId) {
		SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			// questId and milestoneId travel together, matching fireOnFailedToClaimQuest, which
			// reports a failure with both.
			backend.claimQuest(questId, milestoneId);
		}
	}

	public static void sendQuestEvent(String moduleIdentifier, String eventId, int increment) {
		SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null) {
			// increment is forwarded without checks, so zero or negative values reach the backend
			// as given.
			backend.sendQuestEvent(eventId, increment);
		}
	}

	// -----------------------------------------------------------------
	// Events
	// -----------------------------------------------------------------

	public static void fireOnLogin(String moduleIdentifier, String playerIdentifier) {
		// Listeners are called in registration order on the caller's thread. If one throws, the
		// exception leaves this method and the listeners after it are not called. The same holds
		// for every fire* method below.
		for (Listener listener : sListeners) {
			listener.onLogin(moduleIdentifier, playerIdentifier);
		}
	}

	public static void fireOnLoginFailed(String moduleIdentifier) {
		for (Listener listener : sListeners) {
			listener.onLoginFailed(moduleIdentifier);
		}
	}

	public static void fireOnLogout(String moduleIdentifier) {
		for (Listener listener : sListeners) {
			listener.onLogout(moduleIdentifier);
		}
	}

	public static void fireOnCreatePlayer(String moduleIdentifier, String playerIdentifier, String playerName, String avatarUrl) {
		for (Listener listener : sListeners) {
			listener.onCreatePlayer(moduleIdentifier, playerIdentifier, playerName, avatarUrl);
		}
	}

	public static void fireOnImageLoaded(String moduleIdentifier, String objectIdentifier, ImageRequestType requestType,
			int width, int height, byte[] imageData) {
		for (Listener listener : sListeners) {
			listener.onImageLoaded(moduleIdentifier, objectIdentifier, requestType, width, height, imageData);
		}
	}

	public static void fireOnAchievementSubmitted(String moduleIdentifier, String achievementId) {
		for (Listener listener : sListeners) {
			listener.onAchievementSubmitted(moduleIdentifier, achievementId);
		}
	}

	public static void fireOnAchievementUnlocked(String moduleIdentifier, String achievementId) {
		for (Listener listener : sListeners) {
			listener.onAchievementUnlocked(moduleIdentifier, achievementId);
		}
	}

	public static void fireOnFailedToSubmitAchievement(String moduleIdentifier, String achievementId) {
		for (Listener listener : sListeners) {
			listener.onFailedToSubmitAchievement(moduleIdentifier, achievementId);
		}
	}

	public static void fireOnAchievementsReceived(String moduleIdentifier, ArrayList<SocialGamingAchievement> achievements) {
		for (Listener listener : sListeners) {
			listener.onAchievementsReceived(moduleIdentifier, achievements);
		}
	}

	public static void fireOnFailedToReceiveAchievements(String moduleIdentifier) {
		for (Listener listener : sListeners) {
			listener.onFailedToReceiveAchievements(moduleIdentifier);
		}
	}

	public static void fireOnScoreSubmitted(String moduleIdentifier, String boardId, long score) {
		for (Listener listener : sListeners) {
			listener.onScoreSubmitted(moduleIdentifier, boardId, score);
		}
	}

	public static void fireOnFailedToSubmitScore(String moduleIdentifier, String boardId, long score) {
		for (Listener listener : sListeners) {
			listener.onFailedToSubmitScore(moduleIdentifier, boardId, score);
		}
	}

	public static void fireOnScoresReceived(String moduleIdentifier, String boardId, ArrayList<SocialGamingScore> scores) {
		for (Listener listener : sListeners) {
			listener.onScoresReceived(moduleIdentifier, boardId, scores);
		}
	}

	public static void fireOnFailedToReceiveScores(String moduleIdentifier, String boardId) {
		for (Listener listener : sListeners) {
			listener.onFailedToReceiveScores(moduleIdentifier, boardId);
		}
	}

	public static void fireOnSocialGamingUIClosed(String moduleIdentifier) {
		for (Listener listener : sListeners) {
			listener.onSocialGamingUIClosed(moduleIdentifier);
		}
	}

	public static void fireOnCreateNativeRequest(String moduleIdentifier, String requestIdentifier, String sender,
			SocialGamingRequest.RequestType requestType, byte[] requestData) {
		for (Listener listener : sListeners) {
			listener.onCreateNativeRequest(moduleIdentifier, requestIdentifier, sender, requestType, requestData);
		}
	}

	public static void fireOnAddNativeRequestRecipient(String moduleIdentifier, String requestIdentifier, String recipientIdentifier,
			SocialGamingRequest.RecipientStatus status, boolean consumed) {
		for (Listener listener : sListeners) {
			listener.onAddNativeRequestRecipient(moduleIdentifier, requestIdentifier, recipientIdentifier, status, consumed);
		}
	}

	public static void fireOnRequestSent(String moduleIdentifier) {
		for (Listener listener : sListeners) {
			listener.onRequestSent(moduleIdentifier);
		}
	}

	public static void fireOnFailedToSendRequest(String moduleIdentifier, boolean cancelled) {
		for (Listener listener : sListeners) {
			listener.onFailedToSendRequest(moduleIdentifier, cancelled);
		}
	}

	/**
	 * Each request is created on the native side, with its recipients, before the list is handed on.
	 */
	public static void fireOnReceivedRequests(String moduleIdentifier, boolean inbox, ArrayList<SocialGamingRequest> requests) {
		// A null list throws here before any listener runs. An empty list creates nothing and
		// still reaches the listeners as an empty list. Listeners receive the same list object the
		// backend passed in.
		createNativeRequests(requests);
		for (Listener listener : sListeners) {
			listener.onReceivedRequests(moduleIdentifier, inbox, requests);
		}
	}

	public static void fireOnFailedToReceiveRequests(String moduleIdentifier, boolean inbox) {
		for (Listener listener : sListeners) {
			listener.onFailedToReceiveRequests(moduleIdentifier, inbox);
		}
	}

	public static void fireOnRequestAccepted(String moduleIdentifier, String requestIdentifier) {
		for (Listener listener : sListeners) {
			listener.onRequestAccepted(moduleIdentifier, requestIdentifier);
		}
	}

	public static void fireOnFailedToAcceptRequest(String moduleIdentifier, String requestIdentifier) {
		for (Listener listener : sListeners) {
			listener.onFailedToAcceptRequest(moduleIdentifier, requestIdentifier);
		}
	}

	public static void fireOnRequestDismissed(String moduleIdentifier, String requestIdentifier) {
		for (Listener listener : sListeners) {
			listener.onRequestDismissed(moduleIdentifier, requestIdentifier);
		}
	}

	public static void fireOnFailedToDismissRequest(String moduleIdentifier, String requestIdentifier) {
		for (Listener listener : sListeners) {
			listener.onFailedToDismissRequest(moduleIdentifier, requestIdentifier);
		}
	}

	public static void fireOnRequestReceived(String moduleIdentifier, SocialGamingRequest request) {
		// createNativeRequest is called before the loop, so every listener gets a request on which
		// it has already run. A null request throws NullPointerException and no listener is told.
		request.createNativeRequest();
		for (Listener listener : sListeners) {
			listener.onRequestReceived(moduleIdentifier, request);
		}
	}

	public static void fireOnRequestRemoved(String moduleIdentifier, String requestIdentifier) {
		for (Listener listener : sListeners) {
			listener.onRequestRemoved(moduleIdentifier, requestIdentifier);
		}
	}

	public static void fireOnRequestsSelected(String moduleIdentifier, ArrayList<SocialGamingRequest> requests, boolean silent) {
		// Same order as fireOnReceivedRequests: createNativeRequests runs first, then the
		// listeners.
		createNativeRequests(requests);
		for (Listener listener : sListeners) {
			listener.onRequestsSelected(moduleIdentifier, requests, silent);
		}
	}

	public static void fireOnQuestReceived(String moduleIdentifier, String questId, String name, String description, String milestoneId,
			long currentProgress, long targetProgress, String iconUrl, String bannerUrl, long startTimestamp, long endTimestamp,
			int state, byte[] rewardData) {
		for (Listener listener : sListeners) {
			listener.onQuestReceived(moduleIdentifier, questId, name, description, milestoneId, currentProgress, targetProgress,
					iconUrl, bannerUrl, startTimestamp, endTimestamp, state, rewardData);
		}
	}

	public static void fireOnQuestsLoaded(String moduleIdentifier) {
		for (Listener listener : sListeners) {
			listener.onQuestsLoaded(moduleIdentifier);
		}
	}

	public static void fireOnFailedToLoadQuests(String moduleIdentifier) {
		for (Listener listener : sListeners) {
			listener.onFailedToLoadQuests(moduleIdentifier);
		}
	}

	public static void fireOnQuestAccepted(String moduleIdentifier, String questId) {
		for (Listener listener : sListeners) {
			listener.onQuestAccepted(moduleIdentifier, questId);
		}
	}

	public static void fireOnFailedToAcceptQuest(String moduleIdentifier, String questId) {
		for (Listener listener : sListeners) {
			listener.onFailedToAcceptQuest(moduleIdentifier, questId);
		}
	}

	public static void fireOnQuestClaimed(String moduleIdentifier, String questId) {
		for (Listener listener : sListeners) {
			listener.onQuestClaimed(moduleIdentifier, questId);
		}
	}

	public static void fireOnFailedToClaimQuest(String moduleIdentifier, String questId, String milestoneId) {
		for (Listener listener : sListeners) {
			listener.onFailedToClaimQuest(moduleIdentifier, questId, milestoneId);
		}
	}

	public static void fireOnQuestCompleted(String moduleIdentifier, String questId, String milestoneId) {
		for (Listener listener : sListeners) {
			listener.onQuestCompleted(moduleIdentifier, questId, milestoneId);
		}
	}

	private static void createNativeRequests(ArrayList<SocialGamingRequest> requests) {
		// Calls createNativeRequest on each request in list order. A null element throws
		// NullPointerException, and the requests after it are skipped.
		for (SocialGamingRequest request : requests) {
			request.createNativeRequest();
		}
	}
}
