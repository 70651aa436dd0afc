package com.hg.framework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.OnRequestReceivedListener;
import com.google.games.GameHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The GooglePlay backend for the Social Gaming module.
 */
public class SocialGamingBackendGooglePlay implements
	SocialGamingBackend, GameHelper.GameHelperListener, IActivityResultListener {


	// -----------------------------------------------------------------
	// Public static constants
	// -----------------------------------------------------------------

	/**
	 * Property to prefix property keys stored in the backend data map with in order to 
	 * indicate that these values should be mapped for the backend.
	 */
	static final String BACKEND_KEY_MAP_ACHIEVEMENT = "googleplay.map.achievement.";
	
	/**
     * Property to prefix property keys stored in the backend data map with in order to 
     * indicate that these values should be mapped for the backend.
     */
	static final String BACKEND_KEY_MAP_LEADERBOARD = "googleplay.map.leaderboard.";
	

	// -----------------------------------------------------------------
	// Private static constants
	// -----------------------------------------------------------------
	
	/**
	 * Property to switch on/off debug logs.
	 */
	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "googleplay.debug.logs";
	
	/**
	 * Property to define the horizontal layout gravity along which popups should be displayed.
	 * This property should define either "left", "center", or "right".
	 * The default value is "center".
	 */
	private static final String BACKEND_KEY_POPUP_GRAVITY_HORIZONTAL = "googleplay.popup.gravity.horizontal";
	/**
	 * Property to define the vertical layout gravity along which popups should be displayed.
	 * This property should define either "top", "center", or "bottom".
	 * The default value is "top".
	 */
	private static final String BACKEND_KEY_POPUP_GRAVITY_VERTICAL = "googleplay.popup.gravity.vertical";
			
	
	// -----------------------------------------------------------------
	// Private static members
	// -----------------------------------------------------------------
	
	/**
	 * The global request listener, and whether it is currently attached.
	 */
    private static RequestReceivedListener sRequestListener;
    private static boolean sRequestListenerAttached;
	
	/**
	 * The global quest update listener, and whether it is currently attached.
	 */
	private static QuestHelper.UpdateListener sQuestUpdateListener;
	

	// -----------------------------------------------------------------
    // Private members
    // -----------------------------------------------------------------

	private final String mModuleIdentifier;
	private final boolean mEnableDebugLogs;
	private final int mPopupGravity;
	private final HashMap<String, String> mBackendData;
	
	private GameHelper mGameHelper;
	
    private AchievementHelper achievementHelper;
    private ScoreHelper scoreHelper;
    private RequestHelper requestHelper;
    private QuestHelper questHelper;
    private ArrayList<LoadAvatarListener> avatarListeners;
    
    private int mSendRequestRequestCode;
    private int mShowRequestInboxRequestCode;
    private int mShowQuestsRequestCode;
    private int mShowQuestRequestCode;
	
	
	// -----------------------------------------------------------------
	// Constructor
	// -----------------------------------------------------------------
	
	public SocialGamingBackendGooglePlay (String moduleIdentifier, HashMap<String, String> backendData) {
		mModuleIdentifier = moduleIdentifier;
		// This defaults to false when the property is missing.
		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, false);
		// The gravity is fixed at construction. Changing the backend data later has no effect on
		// it.
		mPopupGravity = getPopupGravity(backendData);
		mBackendData = backendData;
	}
	
	
	// -----------------------------------------------------------------
	// SocialGamingBackend interface
	// -----------------------------------------------------------------
	
	@Override
	public void init() {
		// create helper objects
		this.avatarListeners = new ArrayList<LoadAvatarListener>();
		this.achievementHelper = new AchievementHelper(this, mBackendData, mEnableDebugLogs);
		this.scoreHelper = new ScoreHelper(this, mBackendData, mEnableDebugLogs);
		this.requestHelper = new RequestHelper(this, mEnableDebugLogs);
		this.questHelper = new QuestHelper(this, mEnableDebugLogs);
		
		// activity result request codes for results listener
		mSendRequestRequestCode = PluginRegistry.registerActivityResultListener(this);
		mShowRequestInboxRequestCode = PluginRegistry.registerActivityResultListener(this);
		mShowQuestsRequestCode = PluginRegistry.registerActivityResultListener(this);
		mShowQuestRequestCode = PluginRegistry.registerActivityResultListener(this);
		
		// use framework wrapper for google play services
		mGameHelper = GooglePlayServicesWrapper.getInstance().attachClient(this);
		
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): init()\n");
			log.append("    PopupGravity: ").append(mPopupGravity).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		// create listeners for requests and quests
		if (sRequestListener == null) {
			sRequestListener = new RequestReceivedListener();
    		sRequestListenerAttached = false;
		}
		if (sQuestUpdateListener == null) {
			sQuestUpdateListener = new QuestHelper.UpdateListener(mEnableDebugLogs);
			QuestHelper.UpdateListener.isAttached = false;
		}

		// add listeners to be updated to the global request and quest listener
		sRequestListener.attachListener(requestHelper);
		// This must run after the helpers are created above. Adding a null helper to the request
		// listener would be skipped silently.
		sQuestUpdateListener.attachListener(questHelper);
	}

	/**
	 * The request and quest helpers are removed from the shared request and quest listeners here.
	 * When the request listener count drops to zero, both global listeners are unregistered from
	 * the client together.
	 */
	@Override
	public void dispose() {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): dispose()\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		// remove listener from the global request listener
		sRequestListener.removeListener(requestHelper);
		sQuestUpdateListener.removeListener(questHelper);

		// detach global request listener if no more listeners are left
		if (sRequestListener.getListenerCount() == 0) {
			// this will always detach both, the request and quest listener
			detachGameListeners();
		}
		
		PluginRegistry.unregisterActivityResultListener(mSendRequestRequestCode);
		PluginRegistry.unregisterActivityResultListener(mShowRequestInboxRequestCode);
		PluginRegistry.unregisterActivityResultListener(mShowQuestsRequestCode);
		PluginRegistry.unregisterActivityResultListener(mShowQuestRequestCode);
		
		// detach from Game Helper
		GooglePlayServicesWrapper.getInstance().detachClient(this);
		mGameHelper = null;
	}

	@Override
	public void login() {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): login()\n");
			log.append("    Helper: ").append(mGameHelper).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		if (mGameHelper != null) {
			mGameHelper.beginUserInitiatedSignIn();
		}
		else {
			SocialGamingManager.fireOnLoginFailed(mModuleIdentifier);
		}
	}

	@Override
	public void logout() {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): logout()\n");
			log.append("    Authorized: ").append(isAuthorized()).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		if (isAuthorized()) {
			mGameHelper.signOut();
		}
		SocialGamingManager.fireOnLogout(mModuleIdentifier);
	}

	@Override
	public void requestImage(String objectIdentifier, SocialGamingManager.ImageRequestType requestType, String imageUrl) {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): requestAvatar()\n");
			log.append("    PlayerIdentifier: ").append(objectIdentifier).append("\n");
			log.append("    ImageURL: ").append(imageUrl).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		LoadAvatarListener listener = new LoadAvatarListener(mModuleIdentifier, objectIdentifier, requestType);
		// The listener is kept in the list until its image callback removes it. Holding this
		// reference keeps the listener reachable while the load is pending.
		this.avatarListeners.add(listener);
		
		// content URIs are loaded through the ImageManager, other URLs are downloaded directly
		if (imageUrl.startsWith("content://")) {
			ImageManager imageManager = ImageManager.create(FrameworkWrapper.getActivity());
			imageManager.loadImage(listener, Uri.parse(imageUrl));
		}
		else {
			new DownloadImageTask(listener).execute(imageUrl);
		}
	}

	@Override
	public void unlockAchievement(String achievementId, boolean forceSend) {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): unlockAchievement()\n");
			log.append("    AchievementId: ").append(achievementId).append("\n");
			log.append("    Authorized: ").append(isAuthorized()).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		if (isAuthorized()) {
			achievementHelper.unlockAchievement(achievementId);
		}
		else {
			SocialGamingManager.fireOnFailedToSubmitAchievement(mModuleIdentifier, achievementId);
		}
	}

	@Override
	public void setAchievementProgress(String achievementId, int steps, int totalSteps, boolean forceSend) {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): setAchievementProgress()\n");
			log.append("    AchievementId: ").append(achievementId).append("\n");
			log.append("    Steps: ").append(steps).append("\n");
			log.append("    Total Steps: ").append(totalSteps).append("\n");
			log.append("    Authorized: ").append(isAuthorized()).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		if (isAuthorized()) {
			achievementHelper.setAchievementProgress(achievementId, steps, totalSteps);
		}
		else {
			SocialGamingManager.fireOnFailedToSubmitAchievement(mModuleIdentifier, achievementId);
		}
	}

	@Override
	public void showAchievements() {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): showAchievements()\n");
			log.append("    Authorized: ").append(isAuthorized()).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		if (isAuthorized()) {
			achievementHelper.showAchievements();
		}
	}

	@Override
	public void requestAchievements() {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): requestAchievements()\n");
			log.append("    Authorized: ").append(isAuthorized()).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		if (isAuthorized()) {
			achievementHelper.requestAchievements();
		}
		else {
			SocialGamingManager.fireOnFailedToReceiveAchievements(mModuleIdentifier);
		}
	}

	@Override
	public void sendScore(String boardId, long score) {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): sendScore()\n");
			log.append("    Leaderboard: ").append(boardId).append("\n");
			log.append("    Score: ").append(score).append("\n");
			log.append("    Authorized: ").append(isAuthorized()).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		if (isAuthorized()) {
			scoreHelper.sendScore(boardId, score);
		}
		else {
			SocialGamingManager.fireOnFailedToSubmitScore(mModuleIdentifier, boardId, score);
		}
	}

	@Override
	public void requestScores(String leaderboardId, SocialGamingScore.Context context,
			SocialGamingScore.Timescope timeScope, boolean includePlayer) {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): requestScores()\n");
			log.append("    Leaderboard: ").append(leaderboardId).append("\n");
			log.append("    Leaderboard Context: ").append(context).append("\n");
			log.append("    Leaderboard Timescope: ").append(timeScope).append("\n");
			log.append("    Include Player: ").append(includePlayer).append("\n");
			log.append("    Authorized: ").append(isAuthorized()).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		if (isAuthorized()) {
			scoreHelper.requestScores(leaderboardId, context, timeScope, includePlayer);
		}
		else {
			SocialGamingManager.fireOnFailedToReceiveScores(mModuleIdentifier, leaderboardId);
		}
	}

	@Override
	public void showLeaderboard(String boardId, SocialGamingScore.Context boardContext,
			SocialGamingScore.Timescope timeScope) {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): showLeaderboard()\n");
			log.append("    Leaderboard: ").append(boardId).append("\n");
			log.append("    Leaderboard Context: ").append(boardContext).append("\n");
			log.append("    Leaderboard Timescope: ").append(timeScope).append("\n");
			log.append("    Authorized: ").append(isAuthorized()).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		if (isAuthorized()) {
			scoreHelper.showLeaderboard(boardId, boardContext, timeScope);
		}
	}

	@Override
	public void showRequests() {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): showRequests()\n");
			log.append("    Authorized: ").append(isAuthorized()).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		if (isAuthorized()) {
			requestHelper.showRequests();
		}
	}

	@Override
	public void sendRequest(SocialGamingRequest.RequestType requestType, byte[] requestData, byte[] iconData,
			String description) {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): sendRequest()\n");
			log.append("    RequestType: ").append(
					(requestType == SocialGamingRequest.RequestType.GIFT) ? "TYPE_GIFT" : "TYPE_WISH").append("\n");
			log.append("    Data Size: ").append(requestData != null ? requestData.length : 0).append("\n");
			log.append("    Description: ").append(description).append("\n");
			log.append("    Authorized: ").append(isAuthorized()).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		if (isAuthorized()) {
			requestHelper.sendRequest(requestType, requestData, iconData, description);
		}
	}

	@Override
	public void getRequests(boolean queryInbox) {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): getRequests()\n");
			log.append("    Authorized: ").append(isAuthorized()).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		if (isAuthorized()) {
			requestHelper.getRequests(queryInbox);
		}
	}

	@Override
	public void acceptRequest(String requestIdentifier) {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): acceptRequest()\n");
			log.append("    Request Id: ").append(requestIdentifier).append("\n");
			log.append("    Authorized: ").append(isAuthorized()).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		if (isAuthorized()) {
			requestHelper.acceptRequest(requestIdentifier);
		}
	}

	@Override
	public void dismissRequest(String requestIdentifier) {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): dismissRequest()\n");
			log.append("    Request Id: ").append(requestIdentifier).append("\n");
			log.append("    Authorized: ").append(isAuthorized()).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		if (isAuthorized()) {
			requestHelper.dismissRequest(requestIdentifier);
		}
	}

	@Override
	public void showQuests(String questIdentifier) {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): showQuest()\n");
			log.append("    Request Id: ").append(questIdentifier).append("\n");
			log.append("    Authorized: ").append(isAuthorized()).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}

		if(isAuthorized()){
			questHelper.showQuests(questIdentifier);
		}
	}

	@Override
	public void loadQuests() {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): getQuests()\n");
			log.append("    Authorized: ").append(isAuthorized()).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		if (isAuthorized()) {
			questHelper.loadQuests();
		}
	}

	@Override
	public void acceptQuest(String questId) {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): acceptQuest()\n");
			log.append("    Quest Id: ").append(questId).append("\n");
			log.append("    Authorized: ").append(isAuthorized()).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		if (isAuthorized()) {
			questHelper.acceptQuest(questId);
		}
	}

	@Override
	public void claimQuest(String questId, String milestoneId) {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): claimQuest()\n");
			log.append("    Quest Id: ").append(questId).append("\n");
			log.append("    Milestone Id: ").append(milestoneId).append("\n");
			log.append("    Authorized: ").append(isAuthorized()).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		if (isAuthorized()) {
			questHelper.claimQuest(questId, milestoneId);
		}
	}

	@Override
	public void sendQuestEvent(String eventId, int increment) {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): sendQuestEvent()\n");
			log.append("    Event Id: ").append(eventId).append("\n");
			log.append("    Increment: ").append(increment).append("\n");
			log.append("    Authorized: ").append(isAuthorized()).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}

		if (isAuthorized()) {
			questHelper.sendQuestEvent(eventId, increment);
		}
	}

	
	// -----------------------------------------------------------------
	// Public methods
	// -----------------------------------------------------------------
	
	/**
	 * Checks if the module is authorized.
	 * @return <code>true</code> if and only if the module is authorized.
	 */
	public boolean isAuthorized() {
		// Returns false when the helper is null, which holds after dispose() and before init().
		// Every backend call checks this before touching a helper, so those calls are routed to
		// the failure events or dropped instead of using a helper or client that is gone.
		return (mGameHelper != null && mGameHelper.getApiClient() != null) ? mGameHelper.isSignedIn() : false;
	}
	
	/**
	 * Gets the api client for Google Play Game Services.
	 * @return The common api client.
	 */
	public GoogleApiClient getApiClient() {
		return mGameHelper != null ? mGameHelper.getApiClient() : null;
	}
	
	/**
	 * Gets the list of game requests held by the Game Helper.
	 * @return The list of game requests that have been received with this sign in.
	 */
	public ArrayList<GameRequest> getGameRequests() {
		return mGameHelper != null ? mGameHelper.getRequests() : null;
	}
	
	
	/**
	 * Gets the module identifier.
	 * @return The module identifier.
	 */
	public String getModuleIdentifier() {
		return mModuleIdentifier;
	}
	
	
	/**
	 * Gets the additional request code used to identify the send request intent result in the process call onActivityForResult.
	 * @return The request code.
	 */
	public int getSendRequestRequestCode() {
		return mSendRequestRequestCode;
	}
	

	/**
	 * Gets the additional request code used to identify the request inbox intent result in the process call onActivityForResult.
	 * @return The request code.
	 */
	public int getShowRequestInboxRequestCode() {
		return mShowRequestInboxRequestCode;
	}
	

	/**
	 * Gets the additional request code used to identify the show quests intent result in the process call onActivityForResult.
	 * @return The request code.
	 */
	public int getShowQuestsRequestCode() {
		return mShowQuestsRequestCode;
	}
	
	
	/**
	 * Creates a native player out of a remote player.
	 * @param player The remote player; ignored if <code>null</code>.
	 */
	public void createNativePlayer(Player player) {
		if (player != null) {
			Uri uri = player.getIconImageUri();
			// An empty string, not null, is reported when the player has no icon.
			String avatarUrl = "";
			if (uri != null) {
				avatarUrl = uri.toString();
			}
			SocialGamingManager.fireOnCreatePlayer(mModuleIdentifier, player.getPlayerId(), player.getDisplayName(), avatarUrl);
		}
	}
	
	
	/**
	 * If debug logs are enabled, this method will throw an exception, if not invoked from the UI thread.
	 */
	public void assertUIThread() {
		// This throws only in debug-log mode, turning off-thread calls into a hard failure during
		// development.
		if (mEnableDebugLogs && !FrameworkWrapper.isRunningOnMainThread()) {
			throw new IllegalStateException("This method must be called from the main UI thread.");
		}
	}
	
	
	// -----------------------------------------------------------------
	// GameHelperListener interface
	// -----------------------------------------------------------------
	
	/**
	 * Handles the Game Helper update of the success login.
	 */
	@Override
	public void onSignInSucceeded(GameHelper helper) {
		// The popup gravity and listener registration both need the connected client, so they run
		// first, before any events are fired.
		Games.setGravityForPopups(helper.getApiClient(), mPopupGravity);
		
		attachGameListeners(helper.getApiClient());
		
		// Clearing the cache on every sign-in stops achievement state from a previous account or
		// session being served.
		achievementHelper.clearAchievementCache();
		
		// getCurrentPlayer is called twice. A null player from either call would throw here.
		String id = Games.Players.getCurrentPlayerId(helper.getApiClient());
		String name = Games.Players.getCurrentPlayer(helper.getApiClient()).getDisplayName();
		Uri imageUri = Games.Players.getCurrentPlayer(helper.getApiClient()).getIconImageUri();
		String imageUrl = "";
		if (imageUri != null) {
			imageUrl = imageUri.toString();
		}
		
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): onSignInSucceeded()\n");
			log.append("    PlayerID: ").append(id).append("\n");
			log.append("    PlayerName: ").append(name).append("\n");
			log.append("    Avatar URL: ").append(imageUri).append("\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}

		SocialGamingManager.fireOnCreatePlayer(mModuleIdentifier, id, name, imageUrl);
    	
		// handle the incoming requests
	    requestHelper.onRequestsSelected(helper.getRequests(), true);
	    
		SocialGamingManager.fireOnLogin(mModuleIdentifier, id);

		// handle a selected quest
		questHelper.onQuestSelected(helper.getQuest());
		helper.clearQuest();
	}

	@Override
	public void onSignInFailed() {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): onSignInFailed()\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		SocialGamingManager.fireOnLoginFailed(mModuleIdentifier);
	}

	@Override
	public void onSignOut() {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): onSignOut()\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		SocialGamingManager.fireOnLogout(mModuleIdentifier);
	}

	@Override
	public void onClosedUI() {
		// debug logs
		if (mEnableDebugLogs) {
			StringBuffer log = new StringBuffer();
			log.append("SocialGamingBackendGooglePlay(): onClosedUI()\n");
			log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(log.toString());
		}
		
		SocialGamingManager.fireOnSocialGamingUIClosed(mModuleIdentifier);
	}
	
	/**
	 * The global listeners must be unregistered while the client is still available.
	 * detachGameListeners skips the unregister call when the client is disconnected, but it still
	 * resets the flags.
	 */
	@Override
	public void onPlayServicesWillStop() {
		detachGameListeners();
	}
	
	
	// -----------------------------------------------------------------
	// onActivityResultListener interface
	// -----------------------------------------------------------------

	/**
	 * Handles the results of the request and quest UIs and lets the Game Helper
	 * check the result code for a sign out.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == mSendRequestRequestCode && requestHelper != null) {
			requestHelper.onSendRequestUIClosed(resultCode, data);
		}
		else if (requestCode == mShowRequestInboxRequestCode && requestHelper != null) {
			requestHelper.onRequestInboxClosed(resultCode, data);
		}
		else if (requestCode == mShowQuestsRequestCode && questHelper != null) {
			questHelper.onQuestsUIClosed(resultCode, data);
		}
		else if (requestCode == mShowQuestRequestCode && questHelper != null) {
			questHelper.onQuestsUIClosed(resultCode, data);
		}
		// This runs for every request code this listener receives, including codes that match none
		// of the branches above. After dispose() sets mGameHelper to null, any result that still
		// arrives reaches this call on a null reference.
		mGameHelper.checkForSignOut(resultCode);
	}
	
	
	// -----------------------------------------------------------------
	// Helper classes
	// -----------------------------------------------------------------

	/**
	 * Global listener to catch newly arrived and removed requests.
	 */
	private class RequestReceivedListener implements OnRequestReceivedListener {

		private ArrayList<RequestHelper> mAttachedListeners;

		public RequestReceivedListener() {
			mAttachedListeners = new ArrayList<RequestHelper>();
		}

		public void attachListener(RequestHelper listener) {
			// This prevents duplicates, so a helper is notified once per event even if init() runs
			// twice for the same helper.
			if (!mAttachedListeners.contains(listener) && listener != null) {
				mAttachedListeners.add(listener);
			}
		}

		public void removeListener(RequestHelper listener) {
			mAttachedListeners.remove(listener);
		}

		public int getListenerCount() {
			return mAttachedListeners.size();
		}

		@Override
		public void onRequestRemoved(String requestId) {
			// debug logs
			if (mEnableDebugLogs) {
				StringBuffer log = new StringBuffer();
				log.append("SocialGamingBackendGooglePlay(): onRequestRemoved()\n");
				log.append("    RequestID: ").append(requestId).append("\n");
				log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(log.toString());
			}

			// The list is iterated directly. A helper that attaches or removes a listener during
			// this callback would throw ConcurrentModificationException.
			for (RequestHelper requestHelper : mAttachedListeners) {
				requestHelper.onRequestRemoved(requestId);
			}
		}

		@Override
		public void onRequestReceived(GameRequest request) {
			if (request != null) {
				// debug logs
				if (mEnableDebugLogs) {
					StringBuffer log = new StringBuffer();
					log.append("SocialGamingBackendGooglePlay(): onRequestReceived()\n");
					log.append("    RequestID: ").append(request.getRequestId()).append("\n");
					log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
					FrameworkWrapper.logDebug(log.toString());
				}

				for (RequestHelper requestHelper : mAttachedListeners) {
					requestHelper.onRequestReceived(request);
				}
			}
		}
	}


	/**
	 * Helper class to download an image from a URL.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		private Uri mImageUrl;
		private Bitmap mBitmap;
		private LoadAvatarListener mListener ;
		
		public DownloadImageTask(LoadAvatarListener listener) {
			mListener = listener;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			
			// mBitmap stays null if opening or decoding fails. decodeStream also returns null for
			// data it cannot decode. In both cases onPostExecute wraps a null bitmap.
			mImageUrl = Uri.parse(urldisplay);
			// Open the avatar image URL and decode it's content; the stream is closed afterwards
			try (InputStream in = new URL(urldisplay).openStream()) {
				mBitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				FrameworkWrapper.logError("SocialGamingBackendGooglePlay: DownloadImageTask Error " + e.getMessage());
			}
			return mBitmap;
		}

		protected void onPostExecute(Bitmap result) {
			// trigger the loaded avatar
			mListener.onImageLoaded(mImageUrl, new BitmapDrawable(FrameworkWrapper.getActivity().getResources(), mBitmap), true);
		}
	}


	/**
	 * This class listens for the completed request of an avatar and
	 * fires an event with the result for the helper who requested the
	 * avatar information.
	 *
	 */
	private class LoadAvatarListener implements ImageManager.OnImageLoadedListener {
		
		private String mObjectIdentifier;
		private String mModuleIdentifier;
		private SocialGamingManager.ImageRequestType mRequestType;
		
		public LoadAvatarListener(String moduleIdentifier, String objectIdentifier, SocialGamingManager.ImageRequestType requestType) {
			mModuleIdentifier = moduleIdentifier;
			mObjectIdentifier = objectIdentifier;
			mRequestType = requestType;
		}

		@Override
		public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
			// debug logs
			if (mEnableDebugLogs) {
				StringBuffer log = new StringBuffer();
				log.append("SocialGamingBackendGooglePlay(): onImageLoaded()\n");
				log.append("    URI: ").append(uri).append("\n");
				log.append("    Drawable: ").append(drawable).append("\n");
				log.append("    Is requested drawable: ").append(isRequestedDrawable).append("\n");
				log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(log.toString());
			}
			
			// A null drawable, a null bitmap, a failed compress, or a drawable that is not a
			// BitmapDrawable (which throws ClassCastException and is caught) all fall through to
			// the failure event below.
			if(drawable != null){
				try {
					Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value of 100 is ignored. The bytes passed on
					// are a PNG encoding of the bitmap, not the original download.
					if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, bout)) {

						SocialGamingManager.fireOnImageLoaded(mModuleIdentifier, mObjectIdentifier, mRequestType,
								bitmap.getWidth(), bitmap.getHeight(), bout.toByteArray());
						
						// remove listener from active list
						avatarListeners.remove(this);
						return;
						
					}
				} catch (Exception e) {
					FrameworkWrapper.logError("Failed to process avatar image: " + e.getMessage());
					e.printStackTrace();
				}
			}
			// Exactly one image event fires for each request, either success or failure. Each path
			// removes the listener from the list once.
			SocialGamingManager.fireOnImageLoaded(mModuleIdentifier, mObjectIdentifier, mRequestType, -1, -1, null);
			avatarListeners.remove(this);
		}
	}	


	// ------------------------------------------------------
	// Private methods
	// ------------------------------------------------------
	
	/**
	 * Parses the backend data info for horizontal and vertical layout gravity properties.
	 * @param backendData The backend data based by the builder to the module.
	 * @return The generated gravity integer for the backend module.
	 */
	private int getPopupGravity(HashMap<String, String> backendData) {
		// The horizontal and vertical flags are ORed into one value. With the defaults "center"
		// and "top", the result is CENTER_HORIZONTAL | TOP, which equals 0x01 | 0x30 = 0x31.
		// Unrecognised values fall back to the center flags.
		int gravity = 0;
		
		String horiz = FrameworkWrapper.getStringProperty(BACKEND_KEY_POPUP_GRAVITY_HORIZONTAL, backendData, "center");
		String vert = FrameworkWrapper.getStringProperty(BACKEND_KEY_POPUP_GRAVITY_VERTICAL, backendData, "top");
				
		if ("left".equals(horiz)) {
			gravity |= Gravity.LEFT;
		}
		else if ("right".equals(horiz)) {
			gravity |= Gravity.RIGHT;
		}
		else {
			gravity |= Gravity.CENTER_HORIZONTAL;
		}
			
		
		if ("top".equals(vert)) {
			gravity |= Gravity.TOP;
		}
		else if ("bottom".equals(vert)) {
			gravity |= Gravity.BOTTOM; 
		}
		else {
			gravity |= Gravity.CENTER_VERTICAL;
		}
				
		return gravity;
	}
	

	/**
	 * Registers game listeners after signing in to the App Client.
	 * @param client The initialized and signed in App Client 
	 */
	private void attachGameListeners(GoogleApiClient client) {
		// assertUIThread only throws when debug logs are enabled. In release builds, calls from
		// other threads are not detected.
		assertUIThread();

		// The static flags make sure registration happens once across all instances and sign-ins.
		// A second instance signing in reuses the listeners that are already registered.
		if (sRequestListenerAttached == false && sRequestListener != null) {
			if (mEnableDebugLogs) {
				StringBuffer log = new StringBuffer();
				log.append("SocialGamingBackendGooglePlay(): attach Request Listener\n");
				log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(log.toString());
			}
			Games.Requests.registerRequestListener(client, sRequestListener);
			sRequestListenerAttached = true;
		}
		if (QuestHelper.UpdateListener.isAttached == false && sQuestUpdateListener != null) {
			if (mEnableDebugLogs) {
				StringBuffer log = new StringBuffer();
				log.append("SocialGamingBackendGooglePlay(): attach Quest Listener\n");
				log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(log.toString());
			}
			Games.Quests.registerQuestUpdateListener(client, sQuestUpdateListener);
			QuestHelper.UpdateListener.isAttached = true;
		}

	}
	
	
	/**
	 * Unregisters any previously registered Game Listener. This method should be
	 * called when calling Google Play Services' disconnect method.
	 */
	private void detachGameListeners() {
		assertUIThread();
		
		if (sRequestListenerAttached && sRequestListener != null) {
			if (mEnableDebugLogs) {
				StringBuffer log = new StringBuffer();
				log.append("SocialGamingBackendGooglePlay(): detach Request Listener\n");
				log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(log.toString());
			}
			
			GoogleApiClient client = getApiClient();
			// Unregistering requires a connected client, so it is skipped otherwise. The flag is
			// still cleared, so the next sign-in registers again.
			if (client != null && client.isConnected()) {
				Games.Requests.unregisterRequestListener(getApiClient());
			}
			// The flag is reset even if unregistering was skipped, so the next attachGameListeners
			// call registers the listener afresh.
			sRequestListenerAttached = false;
		}
		if (QuestHelper.UpdateListener.isAttached && sQuestUpdateListener != null) {
			if (mEnableDebugLogs) {
				StringBuffer log = new StringBuffer();
				log.append("SocialGamingBackendGooglePlay(): detach Quest Listener\n");
				log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(log.toString());
			}
			
			GoogleApiClient client = getApiClient();
			if (client != null && client.isConnected()) {
				Games.Quests.unregisterQuestUpdateListener(getApiClient());
			}
			QuestHelper.UpdateListener.isAttached = false;
		}
		
	}
	
}
