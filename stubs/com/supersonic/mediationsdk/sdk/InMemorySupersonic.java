// Stand-in for the Supersonic SDK's agent and its offerwall service (not rebuilt): an in-memory
// offerwall on this machine. The run registers application keys and credits users; the agent
// answers on the main thread, as the SDK's callbacks would arrive.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class InMemorySupersonic implements Supersonic {

    private static final HashSet<String> sApplicationKeys = new HashSet<String>();
    // per application key and user: { credits not yet reported, all credits }
    private static final HashMap<String, int[]> sLedger = new HashMap<String, int[]>();
    private static final ArrayList<InMemorySupersonic> sAgents = new ArrayList<InMemorySupersonic>();

    private OfferwallListener mListener;
    private String mAccount;
    private boolean mOfferwallOpen;
    private boolean mPaused;
    private boolean mReleased;

    InMemorySupersonic() {
        synchronized (InMemorySupersonic.class) {
            sAgents.add(this);
        }
    }

    /** The run registers an application key. */
    public static synchronized void registerApplicationKey(String applicationKey) {
        sApplicationKeys.add(applicationKey);
    }

    /** The run credits a user of an application. */
    public static synchronized void credit(String applicationKey, String userId, int credits) {
        int[] account = account(applicationKey + "/" + userId);
        account[0] += credits;
        account[1] += credits;
    }

    /** Every agent made since the last reset. */
    public static synchronized List<InMemorySupersonic> getAgents() {
        return new ArrayList<InMemorySupersonic>(sAgents);
    }

    public static synchronized void reset() {
        sApplicationKeys.clear();
        sLedger.clear();
        sAgents.clear();
    }

    private static int[] account(String key) {
        int[] account = sLedger.get(key);
        if (account == null) {
            account = new int[2];
            sLedger.put(key, account);
        }
        return account;
    }

    public synchronized boolean isPaused() {
        return mPaused;
    }

    public synchronized boolean isReleased() {
        return mReleased;
    }

    public synchronized boolean isOfferwallOpen() {
        return mOfferwallOpen;
    }

    /** The user closes the offerwall. */
    public void closeOfferwall() {
        synchronized (this) {
            if (!mOfferwallOpen) {
                return;
            }
            mOfferwallOpen = false;
        }
        answer(new Answer() {
            @Override
            void run(OfferwallListener listener) {
                listener.onOfferwallClosed();
            }
        });
    }

    @Override
    public synchronized void setOfferwallListener(OfferwallListener listener) {
        mListener = listener;
    }

    @Override
    public void initOfferwall(Activity activity, final String applicationKey, final String userId) {
        answer(new Answer() {
            @Override
            void run(OfferwallListener listener) {
                boolean known;
                synchronized (InMemorySupersonic.class) {
                    known = applicationKey != null && sApplicationKeys.contains(applicationKey);
                }
                if (known && userId != null && userId.length() > 0) {
                    synchronized (InMemorySupersonic.this) {
                        mAccount = applicationKey + "/" + userId;
                    }
                    listener.onOfferwallInitSuccess();
                } else {
                    listener.onOfferwallInitFail(new SupersonicError(501, "Invalid application key or user id"));
                }
            }
        });
    }

    @Override
    public void showOfferwall() {
        answer(new Answer() {
            @Override
            void run(OfferwallListener listener) {
                synchronized (InMemorySupersonic.this) {
                    mOfferwallOpen = mAccount != null;
                }
                if (isOfferwallOpen()) {
                    listener.onOfferwallOpened();
                } else {
                    listener.onOfferwallShowFail(new SupersonicError(509, "Offerwall not initialized"));
                }
            }
        });
    }

    @Override
    public void getOfferwallCredits() {
        answer(new Answer() {
            @Override
            void run(OfferwallListener listener) {
                String account;
                synchronized (InMemorySupersonic.this) {
                    account = mAccount;
                }
                if (account == null || !SupersonicConfig.getConfigObj().getClientSideCallbacks()) {
                    listener.onGetOfferwallCreditsFail(new SupersonicError(510, account == null
                            ? "Offerwall not initialized" : "Credits go to the server callback"));
                    return;
                }
                int credits;
                int total;
                synchronized (InMemorySupersonic.class) {
                    int[] balance = account(account);
                    credits = balance[0];
                    total = balance[1];
                }
                // credits the app accepts are taken off; others are reported again next time
                if (listener.onOfferwallAdCredited(credits, total, false)) {
                    synchronized (InMemorySupersonic.class) {
                        account(account)[0] -= credits;
                    }
                }
            }
        });
    }

    @Override
    public synchronized void onResume(Activity activity) {
        mPaused = false;
    }

    @Override
    public synchronized void onPause(Activity activity) {
        mPaused = true;
    }

    @Override
    public synchronized void release(Activity activity) {
        mReleased = true;
        mListener = null;
    }

    private abstract static class Answer {
        abstract void run(OfferwallListener listener);
    }

    private void answer(final Answer answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OfferwallListener listener;
                synchronized (InMemorySupersonic.this) {
                    listener = mListener;
                }
                if (listener != null) {
                    answer.run(listener);
                }
            }
        });
    }
}
