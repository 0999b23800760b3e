/*
 * Stand-in for the ad SDK's entry point, which no registry here serves. Ads are not rebuilt:
 * starting it with the app id does nothing, with no network.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static final MobileAds INSTANCE = new MobileAds();

    public static MobileAds getInstance() {
        return INSTANCE;
    }

    /** Starts the SDK with the app id. */
    public void initialize(Context context, String appId, Object settings) {
    }
}
