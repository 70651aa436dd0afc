// Stand-in for the Supersonic SDK's configuration (not rebuilt): whether credits are reported to
// the app (client-side callbacks) and the offerwall's custom parameters.
package com.supersonic.adapters.supersonicads;

import java.util.HashMap;
import java.util.Map;

public class SupersonicConfig {

    private static final SupersonicConfig sConfig = new SupersonicConfig();

    private boolean mClientSideCallbacks;
    private final Map<String, String> mOfferwallCustomParams = new HashMap<String, String>();

    public static SupersonicConfig getConfigObj() {
        return sConfig;
    }

    public synchronized void setClientSideCallbacks(boolean clientSideCallbacks) {
        mClientSideCallbacks = clientSideCallbacks;
    }

    public synchronized boolean getClientSideCallbacks() {
        return mClientSideCallbacks;
    }

    public synchronized void setOfferwallCustomParams(Map<String, String> params) {
        mOfferwallCustomParams.putAll(params);
    }
}
