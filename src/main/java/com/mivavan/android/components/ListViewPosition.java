package com.mivavan.android.components;

/**
 * Scroll state of a list: the first visible row and that row's pixel offset from the list top.
 */
public class ListViewPosition {

    private int index;
    private int offset;

    public ListViewPosition(int index, int offset) {
        this.index = index;
        this.offset = offset;
    }

    public int getIndex() {
        return index;
    }

    public int getOffset() {
        return offset;
    }
}
