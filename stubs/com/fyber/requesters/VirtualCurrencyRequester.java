// Stand-in for the Fyber SDK's virtual currency request (not rebuilt): answers from the in-memory
// FyberService with the coins credited since the last request, a server error when the security
// token does not match the application's, or an error before the SDK start.
package com.fyber.requesters;

import android.content.Context;

import com.fyber.FyberService;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public class VirtualCurrencyRequester {

    private final VirtualCurrencyCallback mCallback;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback) {
        mCallback = callback;
    }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
        return new VirtualCurrencyRequester(callback);
    }

    public void request(final Context context) {
        FyberService.answer(new Runnable() {
            @Override
            public void run() {
                if (!FyberService.isStarted()) {
                    mCallback.onRequestError(RequestError.SDK_NOT_STARTED);
                } else if (!FyberService.isTokenValid()) {
                    mCallback.onError(new VirtualCurrencyErrorResponse("Invalid security token"));
                } else {
                    mCallback.onSuccess(new VirtualCurrencyResponse(FyberService.takeCoins()));
                }
            }
        });
    }
}
