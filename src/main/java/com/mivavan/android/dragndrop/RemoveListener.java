/*
 * Called with the position of a removed list item.
 */
package com.mivavan.android.dragndrop;

public interface RemoveListener {
    void onRemove(int which);
}
