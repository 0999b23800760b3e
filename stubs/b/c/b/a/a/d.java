/*
 * Stand-in for the ad SDK's ad request and its builder, which no registry here serves under these
 * names. Ads are not rebuilt: the request carries nothing.
 */
package b.c.b.a.a;

public class d {

    /** The request builder. */
    public static class a_2 {
    }

    public d(a_2 builder, Object extra) {
    }
}
