/*
 * Connects the game's achievement ids to Google Play Games achievements: it translates ids through
 * a mapping read from backend data, caches the loaded achievement states and sends unlocks or step
 * counts. Until the cache has loaded, progress calls are queued and achievement requests are
 * flagged, and the first of them starts a single asynchronous load. When the load succeeds, the
 * cache is filled, the queued calls are replayed in order and a flagged request is answered.
 * mAchievementCache is null when no load has started, after a failed load and after
 * clearAchievementCache. An empty non-null list means a load is in flight. Results go out through
 * SocialGamingManager's static fire methods.
 */
package com.hg.framework;

import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * A Helper class that handles all Google achievement logic
 */
public class AchievementHelper 
{
    /** The Google Play backend */
    private SocialGamingBackendGooglePlay mBackend;
    
    /** The cached achievements */
    private ArrayList<SocialGamingAchievement> mAchievementCache;
    
    /** Members to handle the achievement caching algorithm */
    private boolean mAchievementCacheLoaded;
    /**
     * Progress calls made before the cache loaded. They are replayed in the order they arrived and
     * are dropped by clearAchievementCache.
     */
    private ArrayList<CachedAchievmentCall> mPendingSetAchievementProgressCalls;
    /**
     * Set when requestAchievements arrives before the cache has loaded, so that the achievement
     * list can be sent once loading ends.
     */
    private boolean mHasPendingRequestAchievementCall;
    
    /** Maps between the original and the google achievement ids */
    private HashMap<String, String> mAchievementMappings;
    
    /** A variable if we want to enable debug logs */
    private boolean mEnableDebugLogs;
    
    /**
     * Helper class that wraps the parameters of a setAchievementProgress call
     * to cache multiple calls till the achievement cache was load successfully
     */
    private class CachedAchievmentCall
    {
        /**
         * Holds the caller's unmapped id; mapping happens only when the call is replayed.
         */
        private final String mAchievementId;
        private final int mSteps;
        private final int mTotalSteps;
        
        /** 
         * Create a new CachedAchievmentCall 
         * @param originalAchievementId the original (not mapped) achievement id
         * @param steps the number of steps completed
         * @param totalSteps the total number of steps
         */
        public CachedAchievmentCall(String originalAchievementId, int steps, int totalSteps)
        {
            mAchievementId = originalAchievementId;
            mSteps = steps;
            mTotalSteps = totalSteps;
        }
        
        /** Executes the setAchievementProgress with the cached data */
        public void execute()
        {
            // Runs only after mAchievementCacheLoaded has become true, so the replay takes the
            // cached branch instead of queueing itself again.
            setAchievementProgress(mAchievementId, mSteps, mTotalSteps);
        }
    }
    
    /**
     * Helper class that wraps Google Play achievment objects to
     * simplify the internal handling of achievements
     */
    private class GooglePlayAchievement extends SocialGamingAchievement
    {
        private int mAchievementType;
        
        /**
         * Create a new Google Play achievment
         * @param googlePlayAchievement the achievement object returned by Google Play
         * @param currentProgress the current progress of this achievement
         * @param totalProgress the total progress of this achievement
         */
        public GooglePlayAchievement(Achievement googlePlayAchievement, int currentProgress, int totalProgress)
        {
            // The Google id is turned back into the caller's id, so cache lookups in
            // setAchievementProgress compare against the ids callers pass in.
            super(getOriginalAchievementId(googlePlayAchievement.getAchievementId()), currentProgress, totalProgress, googlePlayAchievement.getState() == Achievement.STATE_UNLOCKED);
            mAchievementType = googlePlayAchievement.getType();
        }
        
        /** Returns the achievment id */
        public String getAchievementId() {  return achievementIdentifier;   }
        
        /** Returns the achievment type */
        public int getAchievementType() {  return mAchievementType;   }
    }
    
    /** Creates a new AchievementHelper that load all required mapping information from the backend data */
    public AchievementHelper(SocialGamingBackendGooglePlay backend, HashMap<String,String> backendData, boolean enableDebugLogs)
    {
        mAchievementCacheLoaded = false;
        mAchievementCache = null;
        mPendingSetAchievementProgressCalls = new ArrayList<CachedAchievmentCall>();
        mHasPendingRequestAchievementCall = false;
        mBackend = backend;
        mAchievementMappings = new HashMap<String, String>();
        mEnableDebugLogs = enableDebugLogs;
        StringBuffer builder = null;
        if (mEnableDebugLogs)
        {
            builder = new StringBuffer();
            builder.append("SocialGamingBackendGooglePlay(").append(mBackend.getModuleIdentifier()).append("): Achievement Mappings:");
        }
        Set<String> backendKeys = backendData.keySet();
        for (String key : backendKeys)
        {
            // Matches the marker anywhere in the key. The original id is everything after its
            // first occurrence, so a key of prefix + marker + "ach1" maps "ach1", and entries
            // whose property is null are skipped.
            if (key.contains(SocialGamingBackendGooglePlay.BACKEND_KEY_MAP_ACHIEVEMENT))
            {
                int keyLen = SocialGamingBackendGooglePlay.BACKEND_KEY_MAP_ACHIEVEMENT.length();
                int index = key.indexOf(SocialGamingBackendGooglePlay.BACKEND_KEY_MAP_ACHIEVEMENT);
                String mappedAchievement = FrameworkWrapper.getStringProperty(key, backendData, null);
                if (mappedAchievement != null)
                {
                    String originalAchievement = key.substring(index + keyLen);
                    mAchievementMappings.put(originalAchievement, mappedAchievement);
                    
                    if (mEnableDebugLogs)
                        builder.append("\n    ").append(originalAchievement).append(" -> ").append(mappedAchievement);
                }
            }
        }
        if (mEnableDebugLogs)
            FrameworkWrapper.logDebug(builder.toString());
    }
    
    /** Clears the cached achievements */
    public void clearAchievementCache()
    {
        // The backend asserts that this runs on the UI thread. A load that is still running when
        // the cache is cleared finds the cache null when it completes and discards its result.
        mBackend.assertUIThread();
        mAchievementCache = null;
        mAchievementCacheLoaded = false;
        mHasPendingRequestAchievementCall = false;
        mPendingSetAchievementProgressCalls.clear();
    }
    
    /**
     * Unlocks an achievement
     * @param achievementId the unlocked achievement
     */
    public void unlockAchievement(String achievementId) 
    {
        // An unlock is progress of 1 out of 1, so it follows the same queueing and type handling
        // as progress calls.
        setAchievementProgress(achievementId, 1, 1);
    }
    
    /**
     * Unlocks achievements with progress
     * @param achievementId the achievement id
     * @param steps the number of completed steps
     * @param totalSteps the number of total steps
     */
    public void setAchievementProgress(String achievementId, int steps, int totalSteps) 
    {
        if (mAchievementCacheLoaded)
        {
            // Calls to Google use the mapped id, while the cache lookup below uses the original
            // id; an id that has no match in the cache fires no callback at all.
            String mappedAchievement = getMappedAchievmentId(achievementId);
            int n = mAchievementCache.size();
            for (int i = 0; i < n; i++)
            {
                GooglePlayAchievement achievementPlusSteps = (GooglePlayAchievement)mAchievementCache.get(i);
                if (achievementId.equals(achievementPlusSteps.getAchievementId())) 
                {
                    // An achievement that is already unlocked only reports submitted and makes no
                    // Google call.
                    if (!achievementPlusSteps.isUnlocked)
                    {
                        switch (achievementPlusSteps.getAchievementType()) 
                        {
                            case Achievement.TYPE_STANDARD:
                            {
                                SocialGamingManager.fireOnAchievementSubmitted(mBackend.getModuleIdentifier(), achievementId);
                                // Standard achievements ignore partial progress: they always
                                // report submitted and unlock only when steps reach totalSteps.
                                // isUnlocked is set locally so that repeated calls do not unlock
                                // again.
                                if (steps >= totalSteps)
                                {
                                    if (mEnableDebugLogs)
                                    {
                                        StringBuffer builder = new StringBuffer();
                                        builder.append("SocialGamingBackendGooglePlay(").append(mBackend.getModuleIdentifier()).append("): Games.Achievements.unlock()\n");
                                        builder.append("    AchievementID: ").append(achievementId).append("\n");
                                        builder.append("    Google AchievementID: ").append(mappedAchievement).append("\n");
                                        builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                                        FrameworkWrapper.logDebug(builder.toString());
                                    }
                                    achievementPlusSteps.isUnlocked = true;
                                    Games.Achievements.unlock(mBackend.getApiClient(), mappedAchievement);
                                    
                                    SocialGamingManager.fireOnAchievementUnlocked(mBackend.getModuleIdentifier(), achievementId);
                                }
                                break;
                            }
                            case Achievement.TYPE_INCREMENTAL:
                            {
                                SocialGamingManager.fireOnAchievementSubmitted(mBackend.getModuleIdentifier(), achievementId);
                                int total = totalSteps;
                                int numSteps = steps;
                                // Scale the reported steps to the step count defined in Google Play
                                if(total != achievementPlusSteps.totalProgress) 
                                {
                                    // Rescales the caller's fraction to Google's step count,
                                    // truncating the result: 3 of 4 with a Google total of 20
                                    // gives 0.75 × 20 = 15, and 1 of 3 with a total of 10 gives 3.
                                    float factor = (float)numSteps / total;
                                    numSteps = (int)(factor * achievementPlusSteps.totalProgress);
                                }
                                // Progress only moves forward. An equal or lower step count sends
                                // nothing and fires no unlock, even when steps reach totalSteps.
                                if (numSteps > achievementPlusSteps.currentProgress)
                                {
                                    if (mEnableDebugLogs)
                                    {
                                        StringBuffer builder = new StringBuffer();
                                        builder.append("SocialGamingBackendGooglePlay(").append(mBackend.getModuleIdentifier()).append("): Games.Achievements.increment()\n");
                                        builder.append("    AchievementID: ").append(achievementId).append("\n");
                                        builder.append("    Google AchievementID: ").append(mappedAchievement).append("\n");
                                        builder.append("    NumSteps: ").append(steps).append("\n");
                                        builder.append("    NumInterpolatedSteps: ").append(numSteps).append("\n");
                                        builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                                        FrameworkWrapper.logDebug(builder.toString());
                                    }
                                    
                                    // setSteps sets an absolute count rather than adding to it,
                                    // and the cached progress is updated so later calls compare
                                    // against the new value.
                                    Games.Achievements.setSteps(mBackend.getApiClient(), mappedAchievement, numSteps);
                                    achievementPlusSteps.currentProgress = numSteps;
                                    // Whether to unlock is decided from the caller's unscaled
                                    // values, not from the interpolated step count.
                                    if (steps >= totalSteps)
                                    {
                                        achievementPlusSteps.isUnlocked = true;
                                        SocialGamingManager.fireOnAchievementUnlocked(mBackend.getModuleIdentifier(), achievementId);
                                    }
                                }
                                break;
                            }
                            default:
                                SocialGamingManager.fireOnAchievementSubmitted(mBackend.getModuleIdentifier(), achievementId);
                                break;
                        }
                    }
                    else
                        SocialGamingManager.fireOnAchievementSubmitted(mBackend.getModuleIdentifier(), achievementId);
                    break;
                }
            }
        }
        else
        {
            // Queues the call. A load starts only when the cache is null, meaning no load is in
            // flight or the last one failed; an empty list marks a load already running.
            mPendingSetAchievementProgressCalls.add(new CachedAchievmentCall(achievementId, steps, totalSteps));
            if (mAchievementCache == null)
                generateAchievementCache();
        }
    }
    
    /** Opens the Google Play achievement view */
    public void showAchievements() 
    {
        Intent achievementIntent = Games.Achievements.getAchievementsIntent(mBackend.getApiClient());
        // The activity is started for a result with a request code taken from the
        // GooglePlayServicesWrapper instance; that result is not handled here.
        int unusedResultCode = GooglePlayServicesWrapper.getInstance().getUnusedResultCode();
        FrameworkWrapper.getActivity().startActivityForResult(achievementIntent, unusedResultCode);
    }
    
    /** Request all achievements */
    public void requestAchievements()
    {
        // Before loading, the request is only flagged, and the answer comes when the load
        // finishes. Once the cache has loaded, the cached list is sent directly.
        if (!mAchievementCacheLoaded)
        {
            mHasPendingRequestAchievementCall = true;
            if (mAchievementCache == null)
                generateAchievementCache();
        }
        else
            SocialGamingManager.fireOnAchievementsReceived(mBackend.getModuleIdentifier(), mAchievementCache);
    }
    
    /** 
     * Generates the achievement cache 
     */
    private void generateAchievementCache()
    {
        // A non-null empty list marks the load as in flight, so further calls queue instead of
        // starting a second load; passing true to load forces a fresh load rather than locally
        // cached data.
        mAchievementCache = new ArrayList<SocialGamingAchievement>();
        final PendingResult<Achievements.LoadAchievementsResult> result = Games.Achievements.load(mBackend.getApiClient(), true);
        result.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() 
        {
            @Override
            public void onResult(Achievements.LoadAchievementsResult result) 
            {
                StringBuffer logBuffer = null;
                if (mEnableDebugLogs)
                {
                    logBuffer = new StringBuffer();
                    logBuffer.append("SocialGamingBackendGooglePlay(").append(mBackend.getModuleIdentifier()).append("): onAchievementsLoaded()\n");
                    logBuffer.append("    StatusCode: ").append(result.getStatus().getStatusCode()).append("\n");
                    logBuffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                }
                int statusCode = result.getStatus().getStatusCode();
                AchievementBuffer buffer = result.getAchievements();
                // A null cache means clearAchievementCache ran while this load was running, so the
                // result is discarded and only the buffer is closed.
                if (mAchievementCache == null)
                    buffer.close();
                else
                {
                    // On a failed load the cache is reset to null, so queued calls stay queued
                    // and the next request or progress call starts a new load.
                    if (statusCode != GamesStatusCodes.STATUS_OK)
                        mAchievementCache = null;
                    else
                    {
                        int num_achievements = buffer.getCount();
                        if (mEnableDebugLogs)
                            logBuffer.append("\n    AchievementCount: ").append(num_achievements);
                        Achievement achievement;
                        GooglePlayAchievement gameAchievement;
                        for (int i = 0; i < num_achievements; i++) 
                        {
                            achievement = buffer.get(i);
                            // Incremental achievements keep Google's step counts; every other type
                            // is stored as 0 or 1 out of 1.
                            if (achievement.getType() == Achievement.TYPE_INCREMENTAL)
                            {
                                gameAchievement = new GooglePlayAchievement(achievement, achievement.getCurrentSteps(), achievement.getTotalSteps());
                                if (mEnableDebugLogs)
                                {
                                    logBuffer.append("\n    Incremental Achievement: ").append(achievement.getName());
                                    logBuffer.append("\n      Achievement Identifier: ").append(achievement.getAchievementId());
                                    logBuffer.append("\n      Progress: ").append(achievement.getCurrentSteps()).append("/").append(achievement.getTotalSteps());
                                    logBuffer.append("\n      Status: ").append(achievement.getState());
                                }
                            }
                            else
                            {
                                boolean unlocked = achievement.getState() == Achievement.STATE_UNLOCKED;
                                gameAchievement = new GooglePlayAchievement(achievement, unlocked ? 1 : 0, 1);
                                if (mEnableDebugLogs)
                                {
                                    logBuffer.append("\n    Standard Achievement: ").append(achievement.getName());
                                    logBuffer.append("\n      Achievement Identifier: ").append(achievement.getAchievementId());
                                    logBuffer.append("\n      Status: ").append(achievement.getState());
                                }
                            }
                            gameAchievement.isUnlocked = achievement.getState() == Achievement.STATE_UNLOCKED;
                            mAchievementCache.add(gameAchievement);
                        }
                        
                        // The loaded flag is set before the replay so that each replayed call
                        // takes the cached branch instead of queueing again.
                        mAchievementCacheLoaded = true;
                        for (int i = 0; i < mPendingSetAchievementProgressCalls.size(); ++i)
                            mPendingSetAchievementProgressCalls.get(i).execute();
                        
                        mPendingSetAchievementProgressCalls.clear();
                        // With the cache now loaded, requestAchievements fires the
                        // achievements-received callback immediately, and the flag is reset
                        // afterwards.
                        if (mHasPendingRequestAchievementCall)
                            requestAchievements();
                        mHasPendingRequestAchievementCall = false;
                    }
                    if (mEnableDebugLogs)
                        FrameworkWrapper.logDebug(logBuffer.toString());
                    // The buffer is closed only after each entry's id, type, counts and state have
                    // been copied into the cache objects.
                    buffer.close();
                }
            }
        });
    }
    
    /** Returns the mapped achievement id for a provided original achievement id */
    private String getMappedAchievmentId(String originalAchievementId)
    {
        String mappedAchievement = mAchievementMappings.get(originalAchievementId);
        // Ids with no mapping pass through unchanged, so an unmapped game id is sent to Google as
        // it is.
        return mappedAchievement != null ? mappedAchievement : originalAchievementId;
    }

    /** Returns the original achievement id for a provided mapped achievement id */
    private String getOriginalAchievementId(String mappedAchievementId)
    {
        // Reverse lookup by a linear scan of the mapping values; if two original ids map to the
        // same Google id, the one HashMap iteration reaches first wins, and an unmatched id is
        // returned unchanged.
        Set<String> keySet = mAchievementMappings.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext())
        {
            String key = iterator.next();
            String value = mAchievementMappings.get(key);
            if (value.equals(mappedAchievementId))
                return key;
        }
        return mappedAchievementId;
    }
}
