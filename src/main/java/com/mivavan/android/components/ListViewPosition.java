package com.mivavan.android.components;

/**
 * Scroll state of a list: the first visible row and that row's pixel offset from the list top.
 */
public class ListViewPosition {

    private int index;
    private int position;

    public ListViewPosition(int index, int position) {
        this.index = index;
        this.position = position;
    }

    public int getIndex() {
        return index;
    }

    public int getPosition() {
        return position;
    }
}
