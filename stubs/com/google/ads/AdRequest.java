/*
 * Stand-in for the old AdMob SDK's com.google.ads.AdRequest, which no registry serves. Written from
 * TaskActivity's use. No ad network is reachable, so the request only carries the error code the
 * stand-in AdView reports.
 */
package com.google.ads;

public class AdRequest {

    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    /** Why no ad came. */
    public enum ErrorCode {
        NO_FILL
    }

    /** Test devices don't matter to the stand-in: no request leaves the device. */
    public AdRequest addTestDevice(String device) {
        return this;
    }
}
