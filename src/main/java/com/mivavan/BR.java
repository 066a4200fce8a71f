/*
 * Reports the trial build's flag and package name, and exposes the trial R resource classes as
 * static fields typed by those nested classes.
 */
package com.mivavan;

import com.mivavan.trial.R;

public final class BR {
    public static boolean isTrial() {
        return true;
    }

    public static String getPackage() {
        return "com.mivavan.trial";
    }

    public static R.id id;
    public static R.anim anim;
    public static R.layout layout;
    public static R.menu menu;
    public static R.string string;
    public static R.xml xml;
    public static R.bool bool;
    public static R.drawable drawable;
    public static R.color color;
    public static R.style style;
    public static R.array array;
}
