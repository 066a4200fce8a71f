/*
 * Stand-in for the old AdMob SDK's com.google.ads.AdView, which no registry serves. Written from
 * TaskActivity's use: an empty view. No ad network is reachable, so loadAd tells the listener that
 * no ad came (NO_FILL) and the caller's ad caption stays.
 */
package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdView extends LinearLayout implements Ad {

    private AdListener adListener;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
        }
    }

    public void destroy() {
    }
}
