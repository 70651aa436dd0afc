package com.hg.framework;

import android.content.Intent;
import android.os.Handler;

import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;

import java.util.HashMap;

/*
 * Implementation of the VirtualCurrencyBackend as used by the Sponsorpay-plugin
 */
public class VirtualCurrencyBackendSponsorpay implements
        VirtualCurrencyBackend,
        IActivityResultListener,
        RequestCallback
{
    /* The IDs of the data-keys passed to the plugin */
    private static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "sponsorpay.application.identifier";
    /**
     * The key names are what configuration data must use; a missing identifier or token makes the
     * constructor throw.
     */
    private static final String BACKEND_KEY_SECURITY_TOKEN = "sponsorpay.security.token";
    /**
     * Optional; debug logs are off when the key is absent.
     */
    private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "sponsorpay.debug.logs";

    /* The interval in seconds to request a new value of virtual currency */
    private static final int[] sTimerData = { 1, 10, 30, 60, 120, 300 };

    /* Identification of the module itself (used e.g. for debug logs) */
    private final String mModuleIdentifier;

    /* Display debug-logs? */
    private final boolean mEnableDebugLogs;

    /* The ID of the application as assigned by Sponsorpay */
    private final String mApplicationIdentifier;

    /* The security token as assigned by Sponsorpay */
    private final String mApplicationSecret;

    /* Handler used to schedule updates */
    private Handler mCurrencyHandler;

    /* Index for the current timer-data */
    private int mTimerIndex = 0;

    /* Runner executing the request for new virtual currency */
    private Runnable currencyRunner = new Runnable()
    {
        @Override
        public void run()
        {
            // Runs on the looper of mCurrencyHandler and fetches the activity at run time, not
            // when the runnable was created; results arrive in mCurrencyCallback, which schedules
            // the next run.
            VirtualCurrencyRequester.create(mCurrencyCallback).request(FrameworkWrapper.getActivity());
        }
    };

    /**
     * Assigned in init() by PluginRegistry and used both to start the offerwall and to pick out
     * its result; it stays 0 until init() has run.
     */
    private int mCurrencyRequestCode;

    /* Creates a new backend for virtual currency associated with Sponsorpay */
    public VirtualCurrencyBackendSponsorpay(String moduleIdentifier, HashMap<String, String> backendData)
    {
        // save unique identifier for debug-logs
        mModuleIdentifier = moduleIdentifier;

        // check for detailed logs
        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS,
                backendData, false);

        // check for application identifier
        mApplicationIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_IDENTIFIER,
                backendData, null);

        // check for security token
        mApplicationSecret = FrameworkWrapper.getStringProperty(BACKEND_KEY_SECURITY_TOKEN,
                backendData, null);

        // check if all data is available
        if (mApplicationIdentifier == null || mApplicationSecret == null)
        {
            // All missing keys are collected into one log entry before the exception, so a single
            // run names every missing setting.
            StringBuffer info = new StringBuffer();
            info.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): ctor()\n");
            info.append("    ERROR creating the plugin");
            if (mApplicationIdentifier == null)
            {
                info.append("\n    Missing application identifier, use ").append(BACKEND_KEY_APPLICATION_IDENTIFIER).append(" to specifiy a correct identifier");
            }
            if (mApplicationSecret == null)
            {
                info.append("\n    Missing security token, use ").append(BACKEND_KEY_SECURITY_TOKEN).append(" to specifiy a correct token");
            }
            FrameworkWrapper.logError(info.toString());
            // A backend without identifier or token is never constructed, so the other methods can
            // rely on both being non-null.
            throw new IllegalArgumentException("Failed to create VirtualCurrencyBackend-Sponsorpay module: " + mModuleIdentifier);
        }
    }

    /**
     * init() must run before requestCurrencyUpdate(), because scheduleCurrencyUpdate() uses
     * mCurrencyHandler, which is only created here. new Handler() binds to the looper of the
     * calling thread, so currency requests run on that thread.
     */
    @Override
    public void init()
    {
        // initialize Sponsorpay-SDK
        SponsorpayManager.create(
                mApplicationIdentifier,
                mApplicationSecret,
                FrameworkWrapper.getUniqueInstallationID());

        // create handler for requesting new virtual currency when timer elapsed
        mCurrencyHandler = new Handler();

        // register for activity result
        mCurrencyRequestCode = PluginRegistry.registerActivityResultListener(this);

        // debug-logs
        if (mEnableDebugLogs)
        {
            StringBuffer info = new StringBuffer();
            info.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): init()\n");
            info.append("    Application ID: ").append(mApplicationIdentifier).append("\n");
            // The security token is never written to the logs.
            info.append("    Application Secret: ").append("<hidden>").append("\n");
            info.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(info.toString());
        }
    }

    /**
     * Unregisters with the code from init(); calling dispose() before init() passes 0.
     */
    @Override
    public void dispose()
    {
        // debug-logs
        if (mEnableDebugLogs)
        {
            // Logged before the SDK is disposed, so the thread info reflects the caller of
            // dispose().
            StringBuffer info = new StringBuffer();
            info.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): dispose()\n");
            info.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(info.toString());
        }

        // stop polling for this module
        mCurrencyHandler.removeCallbacks(currencyRunner);

        // dispose plugin
        SponsorpayManager.dispose();

        // unregister for activity result
        PluginRegistry.unregisterActivityResultListener(mCurrencyRequestCode);
    }

    /**
     * The offerwall result comes back asynchronously through onAdAvailable(), onAdNotAvailable()
     * or onRequestError().
     */
    @Override
    public void requestOffers()
    {
        // debug-logs
        if (mEnableDebugLogs)
        {
            StringBuffer info = new StringBuffer();
            info.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): requestOffers()\n");
            info.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(info.toString());
        }

        // prepare a request for an offerwall
        OfferWallRequester.create(this).request(FrameworkWrapper.getActivity());
    }

    /**
     * Can be called repeatedly; each call resets the interval to 1 second.
     */
    @Override
    public void requestCurrencyUpdate()
    {
        // debug-logs
        if (mEnableDebugLogs)
        {
            StringBuffer info = new StringBuffer();
            info.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): requestCurrencyUpdate()\n");
            info.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(info.toString());
        }

        // reset timer
        mTimerIndex = 0;

        // schedule new timer (without increasing the index)
        scheduleCurrencyUpdate(false);
    }

    /*
     * Schedules the next update for virtual currency depending on the given flag.
     */
    private void scheduleCurrencyUpdate(boolean increaseTimerIndex)
    {
        // increases the index for the timer data-array if required and possible
        if (increaseTimerIndex && mTimerIndex < sTimerData.length - 1)
        {
            // The index only ever moves up by one per successful update and stops at the last
            // entry, so polling backs off as 1, 10, 30, 60, 120 s and then stays at 300 s until
            // requestCurrencyUpdate() resets it to 0.
            mTimerIndex++;
        }

        // schedule the next update (convert seconds to milliseconds) in place of a pending one
        mCurrencyHandler.removeCallbacks(currencyRunner);
        mCurrencyHandler.postDelayed(currencyRunner, sTimerData[mTimerIndex] * 1000);
    }

    /**
     * Activity results for every registered listener may arrive here, so only the code obtained in
     * init() is handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // activity has returned
        if (requestCode == mCurrencyRequestCode)
        {
            // debug-logs
            if (mEnableDebugLogs)
            {
                StringBuffer info = new StringBuffer();
                info.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): onActivityResult()\n");
                info.append("    Request Code: ").append(requestCode).append("\n");
                info.append("    Result Code: ").append(resultCode).append("\n");
                info.append("    Data: ").append(data).append("\n");
                info.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(info.toString());
            }

            // request virtual currency after returning
            requestCurrencyUpdate();

            // inform about closing the offerwall
            VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
        }
    }

    /**
     * Offerwall request failed; it is reported as closed so callers waiting for the offerwall
     * always get a closing event.
     */
    @Override
    public void onRequestError(RequestError requestError)
    {
        // debug-logs
        if (mEnableDebugLogs)
        {
            StringBuffer info = new StringBuffer();
            info.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): onRequestError()\n");
            info.append("    Reason: ").append(requestError.getDescription()).append("\n");
            info.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(info.toString());
        }

        // report the offerwall as closed
        VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
    }

    @Override
    public void onAdAvailable(Intent intent)
    {
        // debug-logs
        if (mEnableDebugLogs)
        {
            StringBuffer info = new StringBuffer();
            info.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): onAdAvailable()\n");
            info.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(info.toString());
        }

        // open the offerwall
        FrameworkWrapper.getActivity().startActivityForResult(intent, mCurrencyRequestCode);
    }

    /**
     * No offer available is reported the same way as a closed offerwall, so the caller sees one
     * ending event for every requestOffers().
     */
    @Override
    public void onAdNotAvailable(AdFormat adFormat)
    {
        // debug-logs
        if (mEnableDebugLogs)
        {
            StringBuffer info = new StringBuffer();
            info.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): onAdNotAvailable()\n");
            info.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(info.toString());
        }

        // in case no offer is available, just pass this information
        VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
    }

    /*
     * Callback for any updates to virtual currency
     */
    VirtualCurrencyCallback mCurrencyCallback = new VirtualCurrencyCallback()
    {
        // A failed currency request neither advances nor resets the backoff; it retries after the
        // current interval.
        @Override
        public void onRequestError(RequestError requestError)
        {
            // debug-logs
            if (mEnableDebugLogs)
            {
                StringBuffer info = new StringBuffer();
                info.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): onVirtualCurrencyRequestError()\n");
                info.append("    Response: ").append(requestError.getDescription()).append("\n");
                info.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(info.toString());
            }

            // retry with the current interval
            scheduleCurrencyUpdate(false);
        }

        // Only a success advances the backoff index, so steady errors keep polling at the current
        // rate.
        @Override
        public void onSuccess(VirtualCurrencyResponse response)
        {
            // debug-logs
            if (mEnableDebugLogs)
            {
                // Logs the raw double delta, before it is rounded.
                StringBuffer info = new StringBuffer();
                info.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): onVirtualCurrencySuccess()\n");
                info.append("    Coins: ").append(response.getDeltaOfCoins()).append("\n");
                info.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(info.toString());
            }

            // pass new amount of virtual currency if it has changed
            // Note: the delta is given as a double and is rounded up
            final int deltaCoins = (int) Math.ceil(response.getDeltaOfCoins());
            // Math.ceil turns any positive fraction into a whole coin, e.g. 0.2 gives 1 and 2.0
            // gives 2; a zero or negative delta such as -0.5 gives 0 and is not reported.
            if (deltaCoins > 0)
            {
                VirtualCurrencyManager.fireOnCurrencyUpdate(mModuleIdentifier, deltaCoins);
            }

            // increase the interval for requesting new virtual currency
            scheduleCurrencyUpdate(true);
        }

        // A server error response is handled like a request error and retried at the current
        // interval.
        @Override
        public void onError(VirtualCurrencyErrorResponse response)
        {
            // debug-logs
            if (mEnableDebugLogs)
            {
                StringBuffer info = new StringBuffer();
                info.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): onVirtualCurrencyError()\n");
                info.append("    Response: ").append(response.getErrorMessage()).append("\n");
                info.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(info.toString());
            }

            // retry with the current interval
            scheduleCurrencyUpdate(false);
        }
    };
}
