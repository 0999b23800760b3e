/*
 * Stand-in for the ad SDK call that MainActivity makes on back. Ads are not rebuilt: it does
 * nothing.
 */
package b.c.b.a.a;

public class f {

    public static void a() {
    }
}
