// Stand-in for the Fyber SDK's virtual currency answer (not rebuilt).
package com.fyber.currency;

public class VirtualCurrencyResponse {

    private final double mDeltaOfCoins;

    public VirtualCurrencyResponse(double deltaOfCoins) {
        mDeltaOfCoins = deltaOfCoins;
    }

    public double getDeltaOfCoins() {
        return mDeltaOfCoins;
    }
}
