/*
 * Stand-in for the old AdMob SDK's com.google.ads.Ad, which no registry serves. Written from
 * TaskActivity's use: the ad handed to AdListener's callbacks (AdView is one).
 */
package com.google.ads;

public interface Ad {
}
