// Stand-in for the Supersonic SDK's agent interface (not rebuilt); InMemorySupersonic implements it.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

public interface Supersonic {

    void setOfferwallListener(OfferwallListener listener);

    void initOfferwall(Activity activity, String applicationKey, String userId);

    void showOfferwall();

    void getOfferwallCredits();

    void onResume(Activity activity);

    void onPause(Activity activity);

    void release(Activity activity);
}
