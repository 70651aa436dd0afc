// Stand-in for the Supersonic SDK's agent factory (not rebuilt): one in-memory agent at a time,
// a new one after the last was released.
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {

    private static InMemorySupersonic sInstance;

    public static synchronized Supersonic getInstance() {
        if (sInstance == null || sInstance.isReleased()) {
            sInstance = new InMemorySupersonic();
        }
        return sInstance;
    }
}
