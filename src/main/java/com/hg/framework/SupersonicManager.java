/*
 * Holds a lazily created singleton that reference-counts the shared ad agent, forwards resume and
 * pause to it, and polls a rewards server for earned currency. requestCurrencyUpdate selects the
 * first registered listener and schedules mCurrencyRunner on a UI-thread Handler. The runner
 * starts an UpdateTask, which fetches and claims currency over HTTP in the background; its
 * onPostExecute reports the amount and moves on to the next listener. After the last listener the
 * cycle returns to the first, with the pause growing from 30 to 60, 120 and then 300 seconds. The
 * listener list, current listener and timeout are shared state between these steps.
 */
package com.hg.framework;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Class to instantiate a shared Supersonic ad handler which manages ads. Ads are requested separately.
 * This class also polls a rewards server for currency earned by the user and reports it to the
 * registered currency update listeners.
 */
public class SupersonicManager implements IActivityLifecycleListener {

    private static final String LOG_TAG = "SuperSonicManager";

    private static SupersonicManager sSharedInstance;
    private Supersonic mAdAgent;
    /**
     * Number of createPublisher calls not yet matched by releasePublisher.
     */
    private int mRetainCount;
    private boolean mEnableDebugLogs;

    private ArrayList<SupersonicCurrencyUpdateListener> mCurrencyListeners =
            new ArrayList<SupersonicCurrencyUpdateListener>();
    /**
     * Created inside a UI-thread runnable, so the no-argument Handler binds to the main looper,
     * and both the runner and onPostExecute run there.
     */
    private Handler mCurrencyHandler = null;
    /**
     * Listener whose currency is fetched next; it advances one list position per finished task.
     */
    private SupersonicCurrencyUpdateListener mCurrentCurrencyListener = null;
    /**
     * Pause in seconds between full passes over the listeners; requestCurrencyUpdate resets it to
     * 0 and updateTimer advances it after each pass.
     */
    private int mCurrencyTimeout = 0;

    /**
     * Each run starts one task for the current listener; the task's onPostExecute schedules the
     * next run, so at most one chain is active per runner.
     */
    private Runnable mCurrencyRunner = new Runnable() {

        @Override
        public void run() {
            if (mCurrentCurrencyListener != null) {
                UpdateTask task = new UpdateTask(
                        mCurrentCurrencyListener.getUserIdentifier(),
                        mCurrentCurrencyListener.getApplicationName());
                task.execute(mCurrentCurrencyListener);
            }
        }

    };

    public static SupersonicManager sharedInstance() {
        if (sSharedInstance == null) {
            sSharedInstance = new SupersonicManager();
        }
        return sSharedInstance;
    }

    public void enableDebugLogs() {
        mEnableDebugLogs = true;
    }

    /**
     * Starts polling the rewards server for the currency the user has earned, beginning one second
     * from now. Each result is passed to the
     * <code>SupersonicCurrencyUpdateListener:onReceivedCurrency()</code> callback method of the
     * registered listeners.
     */
    public void requestCurrencyUpdate() {

        // Needs at least one registered listener, because get(0) throws on an empty list.
        mCurrentCurrencyListener = mCurrencyListeners.get(0);
        Activity activity = FrameworkWrapper.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrencyHandler == null) {
                    mCurrencyHandler = new Handler();
                }
                // Removing any pending run first means repeated requests restart the schedule
                // instead of stacking several chains.
                mCurrencyHandler.removeCallbacks(mCurrencyRunner);
                mCurrencyTimeout = 0;
                mCurrencyHandler.postDelayed(mCurrencyRunner, 1000);
            }
        });

    }

    public void registerCurrencyUpdateListener(SupersonicCurrencyUpdateListener listener) {
        if (!mCurrencyListeners.contains(listener)) {
            mCurrencyListeners.add(listener);
        }
    }

    /**
     * The index is taken before removal, so the successor that shifts into the same position
     * becomes current. With [A, B, C] and C current, removal leaves a size of 2, and 2 % 2 = 0
     * selects A. An emptied list instead cancels the pending run, which also keeps the modulo from
     * dividing by zero.
     */
    public void unregisterCurrencyUpdateListener(SupersonicCurrencyUpdateListener listener) {
        int index = mCurrencyListeners.indexOf(listener);
        mCurrencyListeners.remove(listener);
        if (mCurrencyListeners.size() == 0 && mCurrencyHandler != null) {
            mCurrencyHandler.removeCallbacks(mCurrencyRunner);
        } else if (index >= 0 && listener == mCurrentCurrencyListener) {
            // the next listener in the cycle takes the place of the removed one
            mCurrentCurrencyListener = mCurrencyListeners.get(index % mCurrencyListeners.size());
        }
    }

    /**
     * Maps the current pause to the next: 0 gives 30, 30 gives 60, 60 gives 120, and any other
     * value, including 120 and 300, gives 300.
     */
    private int updateTimer(int current) {
        int next;
        switch (current) {
            case 0:
                next = 30;
                break;
            case 30:
                next = 60;
                break;
            case 60:
                next = 2 * 60;
                break;
            default:
                next = 5 * 60;
                break;
        }
        return next;
    }

    /**
     * Each call must be balanced by releasePublisher. The agent is fetched only once and shared by
     * all holders.
     */
    public Supersonic createPublisher() {
        if (mAdAgent == null) {
            mAdAgent = SupersonicFactory.getInstance();
        }
        ++mRetainCount;
        return mAdAgent;
    }

    public void releasePublisher() {
        --mRetainCount;
        // Clamps surplus releases at zero; the agent is released with the activity only when the
        // last holder lets go.
        if (mRetainCount <= 0) {
            mRetainCount = 0;
            if (mAdAgent != null) {
                mAdAgent.release(FrameworkWrapper.getActivity());
                mAdAgent = null;
            }
        }
    }

    @Override
    public void onCreate() {
        // no code required
    }

    @Override
    public void onStart() {
        // no code required
    }

    @Override
    public void onRestart() {
        // no code required
    }

    @Override
    public void onResume() {
        // Lifecycle events are forwarded only while an agent is held.
        if (mAdAgent != null) {
            mAdAgent.onResume(FrameworkWrapper.getActivity());
        }
    }

    @Override
    public void onPause() {
        if (mAdAgent != null) {
            mAdAgent.onPause(FrameworkWrapper.getActivity());
        }
    }

    @Override
    public void onStop() {
        // no code required
    }

    @Override
    public void onDestroy() {
        // no code required
    }

    /**
     * Captures the user id and application name on the UI thread when created, and reads them on
     * the background thread.
     */
    private class UpdateTask extends AsyncTask<SupersonicCurrencyUpdateListener, Integer, Integer>
    {

        private volatile String mUserIdentifier;
        private volatile String mApplicationName;

        public UpdateTask(String userIdentifier, String applicationName) {
            mUserIdentifier = userIdentifier;
            mApplicationName = applicationName;
        }

        /**
         * Returns the confirmed currency amount, or 0 on any failure. A check request must answer
         * "<coins>@<timestamp>". A positive amount is then claimed by a second request that
         * carries the timestamp, and it counts only if the claim answers exactly "ok". For
         * example, "5@123" followed by "ok" yields 5, while "abc@1", "5" or "5@1@2" yields 0.
         */
        protected Integer doInBackground(SupersonicCurrencyUpdateListener... listeners) {
            if (listeners.length <= 0) {
                return 0;
            }
            if (mEnableDebugLogs) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(LOG_TAG).append(": AsyncTask()\n");
                stringBuffer.append("    Listener: ").append(listeners[0]).append("\n");
                stringBuffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(stringBuffer.toString());
            }
            SupersonicCurrencyUpdateListener listener = listeners[0];
            if (listener != null) {
                HttpURLConnection urlConnection = null;
                try {
                    // Both values are URL-encoded as UTF-8, so ids containing spaces or & do not
                    // break the query string.
                    String request = "http://rewards.example/check.php?user=" + URLEncoder.encode(mUserIdentifier, "UTF-8") +
                            "&app=" + URLEncoder.encode(mApplicationName, "UTF-8");
                    URL url = new URL(request);
                    urlConnection = (HttpURLConnection) url.openConnection();
                } catch (MalformedURLException exception) {
                    FrameworkWrapper.logError("SupersonicCurrencyUpdate Error:" + exception.getMessage());
                } catch (IOException exception) {
                    FrameworkWrapper.logError("SupersonicCurrencyUpdate Error:" + exception.getMessage());
                }

                // If the connection could not be opened, urlConnection stays null and the task
                // falls through to return 0.
                HttpURLConnection urlConnectionAck = null;
                if (urlConnection != null) {
                    InputStreamReader streamReader = null;
                    InputStreamReader streamReaderAck = null;
                    try {
                        streamReader = new InputStreamReader(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(streamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String currentLine;
                        // Lines are joined without separators, so a response spread over several
                        // lines is parsed as one string.
                        do {
                            currentLine = bufferedReader.readLine();
                            if (currentLine != null) {
                                stringBuilder.append(currentLine);
                            }
                        } while (currentLine != null);

                        String result = stringBuilder.toString();
                        int currencyDelta = 0;
                        if (result != null) {
                            // expected response format: "<coins>@<timestamp>"
                            String[] parts = result.split("@");
                            if (parts.length == 2) {
                                String currencyDeltaString = parts[0];
                                String issuedString = parts[1];
                                try {
                                    currencyDelta = Integer.parseInt(currencyDeltaString);
                                } catch (NumberFormatException exception) {
                                    // ignore
                                }
                                if (mEnableDebugLogs) {
                                    StringBuffer stringBuffer = new StringBuffer();
                                    stringBuffer.append(LOG_TAG).append(": AsyncTask()\n");
                                    stringBuffer.append("    Timestamp: ").append(issuedString).append("\n");
                                    stringBuffer.append("    User ID: ").append(mUserIdentifier).append("\n");
                                    stringBuffer.append("    Coins: ").append(currencyDelta).append("\n");
                                    stringBuffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                                    FrameworkWrapper.logDebug(stringBuffer.toString());
                                }
                                // A zero or negative amount, including a failed parse, is never
                                // claimed and is reported as 0.
                                if (currencyDelta > 0 && issuedString != null) {

                                    String requestAck = "http://rewards.example/claim.php?user=" + URLEncoder.encode(mUserIdentifier, "UTF-8") +
                                            "&app=" + URLEncoder.encode(mApplicationName, "UTF-8") + "&issued=" + URLEncoder.encode(issuedString, "UTF-8");

                                    URL urlAck = new URL(requestAck);
                                    urlConnectionAck = (HttpURLConnection) urlAck.openConnection();
                                    InputStream inputStreamAck = urlConnectionAck.getInputStream();
                                    streamReaderAck = new InputStreamReader(inputStreamAck);
                                    BufferedReader bufferedReaderAck = new BufferedReader(streamReaderAck);

                                    StringBuilder stringBuilderAck = new StringBuilder();
                                    String currentLineAck;
                                    do {
                                        currentLineAck = bufferedReaderAck.readLine();
                                        if (currentLineAck != null) {
                                            stringBuilderAck.append(currentLineAck);
                                        }
                                    } while (currentLineAck != null);

                                    String resultAck = stringBuilderAck.toString();
                                    // Any claim answer other than "ok", after line breaks are
                                    // dropped, cancels the reward.
                                    if (!"ok".equals(resultAck)) {
                                        FrameworkWrapper.logError("Invalid server response:" + resultAck);
                                        currencyDelta = 0;
                                    }
                                } else {
                                    currencyDelta = 0;
                                }

                            }
                        }
                        return currencyDelta;
                    } catch (Exception exception) {
                        FrameworkWrapper.logError("SupersonicCurrencyUpdate Error:" + exception.getMessage());
                    } finally {
                        if (streamReader != null) {
                            try {
                                streamReader.close();
                            } catch (Exception e) {
                            }
                        }
                        if (streamReaderAck != null) {
                            try {
                                streamReaderAck.close();
                            } catch (Exception e) {
                            }
                        }
                        // urlConnection is non-null here, because this block is only entered after
                        // that check.
                        urlConnection.disconnect();
                        if (urlConnectionAck != null) {
                            urlConnectionAck.disconnect();
                        }
                    }
                }
            }

            return 0;
        }

        /**
         * Runs on the UI thread. If the current listener is no longer in the list, nothing is
         * reported and nothing is scheduled, so polling stops until the next
         * requestCurrencyUpdate.
         */
        protected void onPostExecute(Integer currencyDelta) {
            super.onPostExecute(currencyDelta);
            int index = mCurrencyListeners.indexOf(mCurrentCurrencyListener);
            if (index >= 0) {
                mCurrentCurrencyListener.onReceivedCurrency(currencyDelta);
                if (index + 1 < mCurrencyListeners.size()) {
                    mCurrentCurrencyListener = mCurrencyListeners.get(index + 1);
                    // The next listener is queried at once with no delay; the growing pause
                    // applies only between full passes.
                    mCurrencyRunner.run();
                } else {
                    // no additional listeners: cycle through list
                    mCurrentCurrencyListener = mCurrencyListeners.get(0);
                    // After a fresh request the passes are spaced 30, 60 and 120 seconds apart,
                    // then every 300 seconds.
                    mCurrencyTimeout = updateTimer(mCurrencyTimeout);
                    mCurrencyHandler.postDelayed(mCurrencyRunner, mCurrencyTimeout * 1000);
                }
            }
        }

    }
}
