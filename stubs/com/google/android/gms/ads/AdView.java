/*
 * Stand-in for the ad SDK's banner view, which no registry here serves. Ads are not rebuilt: it
 * is an empty view that takes a request and loads nothing, with no network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loading an ad: the stand-in shows none. */
    public void loadAd(AdRequest request) {
    }
}
