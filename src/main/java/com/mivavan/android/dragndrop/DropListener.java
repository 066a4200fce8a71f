/*
 * Called with the source and target positions of a drop.
 */
package com.mivavan.android.dragndrop;

public interface DropListener {
    void onDrop(int from, int to);
}
