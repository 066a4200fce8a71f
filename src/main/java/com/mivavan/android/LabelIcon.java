/*
 * Pairs a display label with an integer icon resource identifier.
 */
package com.mivavan.android;

public interface LabelIcon {
    String getLabel();
    int getIconResource();
}
