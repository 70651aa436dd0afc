// Stand-in for the Fyber SDK's entry point (not rebuilt): starting it records the application,
// security token and user in the in-memory FyberService.
package com.fyber;

import android.app.Activity;

public class Fyber {

    private final String mApplicationId;
    private String mSecurityToken;
    private String mUserId;

    private Fyber(String applicationId) {
        mApplicationId = applicationId;
    }

    public static Fyber with(String applicationId, Activity activity) {
        return new Fyber(applicationId);
    }

    public Fyber withSecurityToken(String securityToken) {
        mSecurityToken = securityToken;
        return this;
    }

    public Fyber withUserId(String userId) {
        mUserId = userId;
        return this;
    }

    public Settings start() {
        synchronized (FyberService.class) {
            FyberService.sStartedApplication = mApplicationId;
            FyberService.sStartedToken = mSecurityToken;
            FyberService.sStartedUser = mUserId;
        }
        return new Settings();
    }

    /** The SDK's user notifications; the stand-in shows none. */
    public static class Settings {

        public Settings notifyUserOnCompletion(boolean notify) {
            return this;
        }

        public Settings notifyUserOnReward(boolean notify) {
            return this;
        }

        public Settings closeOfferWallOnRedirect(boolean close) {
            return this;
        }
    }
}
