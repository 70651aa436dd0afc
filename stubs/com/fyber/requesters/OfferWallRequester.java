// Stand-in for the Fyber SDK's offer wall request (not rebuilt): answers from the in-memory
// FyberService with an intent for the offer wall, no offers, or an error before the SDK start.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.FyberService;
import com.fyber.ads.AdFormat;

public class OfferWallRequester {

    public static final String ACTION_OFFER_WALL = "com.fyber.action.OFFER_WALL";

    private final RequestCallback mCallback;

    private OfferWallRequester(RequestCallback callback) {
        mCallback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    public void request(final Context context) {
        FyberService.answer(new Runnable() {
            @Override
            public void run() {
                if (!FyberService.isStarted()) {
                    mCallback.onRequestError(RequestError.SDK_NOT_STARTED);
                } else if (FyberService.hasOffers()) {
                    Intent intent = new Intent(ACTION_OFFER_WALL);
                    mCallback.onAdAvailable(intent);
                } else {
                    mCallback.onAdNotAvailable(AdFormat.OFFER_WALL);
                }
            }
        });
    }
}
