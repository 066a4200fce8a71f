/*
 * Callbacks for the start, movement and end of a row drag.
 */
package com.mivavan.android.dragndrop;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
    void onDrag(int x, int y, ListView listView);
    void onStartDrag(View itemView);
    void onStopDrag(View itemView);
}
