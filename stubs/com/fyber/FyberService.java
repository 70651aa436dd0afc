// Stand-in for the Fyber offer wall and virtual currency service (not rebuilt): an in-memory
// service on this machine. The run sets up applications (security token, offers) and credits
// coins to users; the SDK stand-ins in this package answer from it.
package com.fyber;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class FyberService {

    private static final HashMap<String, String> sTokens = new HashMap<String, String>();
    private static final HashMap<String, Integer> sOffers = new HashMap<String, Integer>();
    private static final HashMap<String, Double> sLedger = new HashMap<String, Double>();

    // the SDK start of this process: application, token and user, null until Fyber.start()
    static String sStartedApplication;
    static String sStartedToken;
    static String sStartedUser;

    /** The run registers an application with its security token. */
    public static synchronized void registerApplication(String applicationId, String securityToken) {
        sTokens.put(applicationId, securityToken);
    }

    /** The run sets how many offers the application's offer wall has. */
    public static synchronized void setOffers(String applicationId, int count) {
        sOffers.put(applicationId, count);
    }

    /** The run credits coins to a user of an application. */
    public static synchronized void credit(String applicationId, String userId, double coins) {
        String key = applicationId + "/" + userId;
        Double pending = sLedger.get(key);
        sLedger.put(key, (pending == null ? 0.0 : pending) + coins);
    }

    /** Forgets everything, the SDK start included. */
    public static synchronized void reset() {
        sTokens.clear();
        sOffers.clear();
        sLedger.clear();
        sStartedApplication = null;
        sStartedToken = null;
        sStartedUser = null;
    }

    /** The application the SDK was started with, null before the start. */
    public static synchronized String getStartedApplication() {
        return sStartedApplication;
    }

    public static synchronized boolean isStarted() {
        return sStartedApplication != null;
    }

    public static synchronized boolean hasOffers() {
        Integer count = sOffers.get(sStartedApplication);
        return count != null && count > 0;
    }

    public static synchronized boolean isTokenValid() {
        String token = sTokens.get(sStartedApplication);
        return token != null && token.equals(sStartedToken);
    }

    /** The coins credited to the started user since the last call. */
    public static synchronized double takeCoins() {
        Double pending = sLedger.remove(sStartedApplication + "/" + sStartedUser);
        return pending == null ? 0.0 : pending;
    }

    /** Answers arrive later on the main thread, as a network answer would. */
    public static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
