/*
 * Stand-in for the ad SDK's entry point, which no registry here serves under these names. Ads are
 * not rebuilt: starting it with the app id does nothing, with no network.
 */
package b.c.b.a.g.a;

import android.content.Context;

public class ay1 {

    private static final ay1 INSTANCE = new ay1();

    public static ay1 a() {
        return INSTANCE;
    }

    /** Starts the SDK with the app id. */
    public void a(Context context, String appId, Object settings) {
    }
}
