/*
 * Stand-in for the old AdMob SDK's com.google.ads.AdSize, which no registry serves. Written from
 * TaskActivity's use.
 */
package com.google.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
