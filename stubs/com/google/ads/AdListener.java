/*
 * Stand-in for the old AdMob SDK's com.google.ads.AdListener, which no registry serves. Written from
 * TaskActivity's AdLoadListener.
 */
package com.google.ads;

public interface AdListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
