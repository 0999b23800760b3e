/*
 * Stand-in for the ad SDK's ad request and its builder, which no registry here serves. Ads are
 * not rebuilt: the request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** The request builder. */
    public static class Builder {
    }

    public AdRequest(Builder builder, Object extra) {
    }
}
