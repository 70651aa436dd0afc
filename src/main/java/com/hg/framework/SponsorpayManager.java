/*
 * Reference-counts the start-up of the offer SDK. The first create call starts it with the given
 * id, secret and user and switches off its completion and reward notices. Later calls with the
 * same id only raise the count, and a different id throws while any count is held. dispose lowers
 * the count and forgets the id at zero, so a different id is accepted afterwards.
 */
package com.hg.framework;

import com.fyber.Fyber;

public class SponsorpayManager {

    private static String sLastApplicationId = null;
    private static int sInstanceCount = 0;

    public static void create(String applicationIdentifier, String applicationSecret, String userId) {
        if (sLastApplicationId == null || sLastApplicationId.equals(applicationIdentifier)) {
            if (sInstanceCount == 0) {
                Fyber.Settings settings = Fyber.with(applicationIdentifier, FrameworkWrapper.getActivity())
                        .withSecurityToken(applicationSecret)
                        .withUserId(userId)
                        .start();
                settings.notifyUserOnCompletion(false);
                settings.notifyUserOnReward(false);
                settings.closeOfferWallOnRedirect(true);
                sLastApplicationId = applicationIdentifier;
            }
            ++sInstanceCount;
        } else {
            throw new IllegalArgumentException("Tried to initialize the SDK again with applicationID " +
                    applicationIdentifier + ". However the SDK was previously " +
                    "initialized with applicationID " +
                    sLastApplicationId + ". " +
                    "Sponsorpay no longer supports " +
                    "multiple identifiers with one application");
        }
    }

    public static void dispose() {
        --sInstanceCount;
        // The <= check clamps extra dispose calls, so the count never goes below zero.
        if (sInstanceCount <= 0) {
            sInstanceCount = 0;
            sLastApplicationId = null;
        }
    }

}
