// Stand-in for the Fyber SDK's virtual currency server error (not rebuilt).
package com.fyber.currency;

public class VirtualCurrencyErrorResponse {

    private final String mErrorMessage;

    public VirtualCurrencyErrorResponse(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
