/*
 * Runs the request, timeout and result bookkeeping that each interstitial backend shares, so that
 * a subclass only supplies doRequestInterstitial, hasInterstitialReady and doShowInterstitial.
 * requestInterstitial asks the subclass for an ad. If the request is still in flight, it arms a
 * timeout on mHandler. The subclass later reports back through onInterstitialReceived or
 * onInterstitialFailed. The flags mHasPendingRequest, mHasInterstitialReady and
 * mCancelTaskScheduled are shared by the public methods, the callbacks and both runnables, and
 * each outcome is reported at most once per request through InterstitialManager. init must run
 * before requestInterstitial, because the handler is created there.
 */
package com.hg.framework;

import android.os.Handler;

import java.util.HashMap;

/**
 * The Abstract Interstitial Backend
 * Every Interstitial backend has to derive from this class.
 */
public abstract class AbstractInterstitialBackend implements InterstitialBackend
{
    // Request timer variables
    private boolean mCancelTaskScheduled;
    /**
     * Fires mRequestTimeout seconds after a request that has not completed, and reports a network
     * error only if the request is still pending. A result that arrives after this has run finds
     * mHasPendingRequest false and produces no second callback.
     */
    private Runnable mRequestTimer = new Runnable() 
    {
        public void run() 
        { 
            if (mEnableDebugLogs)
            {
                StringBuffer builder = new StringBuffer();
                builder.append(mLogTag).append("(").append(mModuleIdentifier).append("): cancelRequest()\n");
                builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(builder.toString());
            }
            
            mCancelTaskScheduled = false;
            mHasInterstitialReady = false;
            if (mHasPendingRequest)
            {
                mHasPendingRequest = false;
                InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NETWORK);
            }
        }
    };
    
    // Removes the scheduled request timeout
    private Runnable mCancelRequestTimer = new Runnable() 
    {
        public void run() 
        { 
            // Unschedules the timeout so that an answered request cannot also be reported as timed
            // out.
            mHandler.removeCallbacks(mRequestTimer);
            mCancelTaskScheduled = false;
        }
    };
    
    /** The module identifier for this backend */
    protected String mModuleIdentifier;
    
    /** A log tag that make is easy to identify this backend */
    protected String mLogTag;
    
    /** Whether this backend should generate debug logs */
    protected boolean mEnableDebugLogs;
    
    /** A helper variable that indicates whether this provider has a interstitial ready */
    protected boolean mHasInterstitialReady;
    
    /** The timeout for an interstitial request in seconds */
    protected float mRequestTimeout;
    
    /** A variable to track if there is a pending request */
    protected boolean mHasPendingRequest;
    
    /** Handler used to schedule the request timeout */
    private Handler mHandler;
    
    /** Creates a new AbstractInterstitionBackend */
    public AbstractInterstitialBackend(String moduleId, HashMap<String, String> backendData)
    {
        mModuleIdentifier = moduleId;
        mLogTag = "";
        mEnableDebugLogs = false;
        mHasInterstitialReady = false;
        // Default timeout of 10 seconds, which requestInterstitial turns into 10000 ms when it
        // posts the timer.
        mRequestTimeout = 10.0f;
        mHasPendingRequest = false;
        mCancelTaskScheduled = false;
    }
    
    /** Initializes the InterstitialBackend */
    public void init()
    {
        // A Handler built with no arguments binds to the looper of the calling thread, and the
        // timeout runs on that thread; before init the handler is null.
        mHandler = new Handler();
    }
    
    /** Disposes the InterstitialBackend */
    public void dispose()
    {}
    
    /** Call this function to request an interstitial */
    public void requestInterstitial()
    {
        if (mEnableDebugLogs)
        {
            StringBuffer builder = new StringBuffer();
            builder.append(mLogTag).append("(").append(mModuleIdentifier).append("): requestInterstitial()\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        
        if (!mHasPendingRequest)
        {
            // Removes any timer left from an earlier request, synchronously, before a new one may
            // be posted.
            if (mCancelTaskScheduled)
                mCancelRequestTimer.run();
            
            // A cached ad counts only if the flag and the subclass check agree; in that case
            // success is reported again without a new network request.
            if (mHasInterstitialReady && hasInterstitialReady())
                generateSuccessCallback();
            else
            {
                mHasInterstitialReady = false;
                // The request is marked pending before doRequestInterstitial runs, so a result
                // callback that fires inside that call still finds a pending request to complete.
                mHasPendingRequest = true;
                InterstitialManager.InterstitialRequestStatus requestStatus = doRequestInterstitial();
                switch (requestStatus)
                {
                    case INTERSTITIAL_REQUESTED:
                    {
                        // If a callback already finished the request during doRequestInterstitial,
                        // no timer is posted; otherwise a timeout of 10.0f gives a delay of 10000
                        // ms.
                        if (mHasPendingRequest)
                        {
                            mHandler.postDelayed(mRequestTimer, (long)(mRequestTimeout * 1000.0f));
                            mCancelTaskScheduled = true;
                        }
                        break;
                    }
                    case INTERSTITIAL_AVAILABLE:
                    {
                        // An ad that is available at once goes through the same path as an
                        // asynchronous result: the pending flag is cleared, the ready flag is set
                        // and the success callback fires.
                        onInterstitialReceived();
                        break;
                    }
                    case INTERSTITIAL_FAILED:
                        mHasPendingRequest = false;
                        InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
                        break;
                }
            }
        }
    }
    
    /** Returns whether there is a interstitial to display */
    public boolean isInterstitialReady()
    {
        if (mEnableDebugLogs)
        {
            StringBuffer builder = new StringBuffer();
            builder.append(mLogTag).append("(").append(mModuleIdentifier).append("): isInterstitialReady()\n");
            builder.append("    Has Interstitial: ").append(mHasInterstitialReady ? "Yes" : "No").append("\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        return (mHasInterstitialReady && hasInterstitialReady());
    }
    
    /** Call this function to show the received interstitial */
    public void showInterstitial()
    {
        if (mEnableDebugLogs)
        {
            StringBuffer builder = new StringBuffer();
            builder.append(mLogTag).append("(").append(mModuleIdentifier).append("): showInterstitial()\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        if (mHasInterstitialReady && hasInterstitialReady())
        {
            // The ready flag is cleared before showing, so the same ad is not reported as ready
            // again; the boolean that doShowInterstitial returns is not used.
            mHasInterstitialReady = false;
            doShowInterstitial();
        }
        else 
            InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
    }
    
    /** Called after an interstitial was received */
    protected void onInterstitialReceived()
    {
        // The timer is cancelled by posting to the activity's UI thread instead of removing it
        // directly here.
        if (mCancelTaskScheduled)
            FrameworkWrapper.getActivity().runOnUiThread(mCancelRequestTimer);
        if (mHasPendingRequest)
        {
            mHasPendingRequest = false;
            mHasInterstitialReady = true;
            generateSuccessCallback();
        }
    }
    
    /** Called if an interstitial requesting failed with an error */
    protected void onInterstitialFailed(InterstitialManager.InterstitialErrors error)
    {
        if (mCancelTaskScheduled)
            FrameworkWrapper.getActivity().runOnUiThread(mCancelRequestTimer);
        // The ready flag is cleared even when no request is pending, but the failure is reported
        // only for a pending request.
        mHasInterstitialReady = false;
        if (mHasPendingRequest)
        {
            mHasPendingRequest = false;
            InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, error);
        }
    }
    
    protected abstract InterstitialManager.InterstitialRequestStatus doRequestInterstitial();
    protected abstract boolean hasInterstitialReady();
    protected abstract boolean doShowInterstitial();
    
    private void generateSuccessCallback()
    {
        // A reward of 0 reports a normal interstitial, and any other value reports a rewarded one;
        // negative values are clamped, so -5 becomes a reward of 0.
        int interstitialReward = getInterstitialReward();
        if (interstitialReward == 0)
            InterstitialManager.fireOnInterstitialReceived(mModuleIdentifier);
        else
        {
            if (interstitialReward < 0)
                interstitialReward = 0;
            InterstitialManager.fireOnRewardedInterstitialReceived(mModuleIdentifier, interstitialReward);
        }
    }

    /**
     * The base class always returns 0, which means no reward; subclasses override this to report
     * rewarded interstitials.
     */
    protected int getInterstitialReward()
    {
        return 0;
    }
}
