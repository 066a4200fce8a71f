/*
 * Shows the caller's task comparators in a drag-and-drop list so the user can reorder or remove
 * them. The list view forwards drop and remove events to the adapter, which is built over the
 * caller's list, and each event is followed by a redraw. Starting any drag sets orderChanged.
 * Closing through Back or Done then calls notifyOrderChanged on the listener before the dialog
 * closes. cancelClicked skips that notification.
 */
package com.mivavan.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivavan.android.dragndrop.DragListener;
import com.mivavan.android.dragndrop.DragNDropListView;
import com.mivavan.android.dragndrop.DropListener;
import com.mivavan.android.dragndrop.RemoveListener;
import com.mivavan.android.dragndrop.SortOrderAdapter;
import com.mivavan.android.settings.ThemeSettings;
import com.mivavan.domain.sort.TaskComparator;
import com.mivavan.trial.R;

import java.util.List;

public class SortDialog extends Dialog {

    private SortOrderAdapter   listAdapter;
    private ListView                   listView;
    /**
     * Set on the first drag start and never cleared, so the listener is notified even when an item
     * is dropped back where it started.
     */
    private boolean                    orderChanged   = false;
    private List<TaskComparator>       items;
    private SortOrderDialogListener    listener;
    private Button                     doneButton;
    private ThemeSettings              themeSettings;

    public SortDialog(Context context, List<TaskComparator> items, SortOrderDialogListener listener,
    		int theme) {
        super(context, theme);
        setTitle("Sort Order");
        this.items = items;
        this.listener = listener;
        themeSettings = new ThemeSettings(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sort);
        // The adapter wraps the same list the caller passed in, not a copy made here.
        listAdapter = new SortOrderAdapter(getContext(), R.layout.sort_item, R.id.sortTitle, items);
        // The casts below require the layout's list element to be a DragNDropListView; any other
        // ListView would throw ClassCastException.
        listView = (ListView) findViewById(R.id.dragNdropListView);
        listView.setAdapter(listAdapter);
        ((DragNDropListView) listView).setDropListener(mDropListener);
        ((DragNDropListView) listView).setRemoveListener(mRemoveListener);
        ((DragNDropListView) listView).setDragListener(mDragListener);
        doneButton = (Button) findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doneClicked();
            }
        });
        // Done text is white under the dark theme and black otherwise.
        doneButton.setTextColor(Color.parseColor((themeSettings.isDarkTheme() ? "#ffffff" : "#000000")));
    }

    // Handlers
    public void doneClicked() {
        // Goes through the overridden onBackPressed so that Done still reports a changed order.
        onBackPressed();
    }

    public void cancelClicked() {
        // Calls the Dialog implementation directly, so the order-changed check is bypassed even
        // after a drag.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The listener is called before the dialog is dismissed.
        if (orderChanged) {
            listener.notifyOrderChanged();
        }
        super.onBackPressed();
    }

    private DropListener mDropListener = new DropListener() {
        public void onDrop(int from, int to) {
            // The adapter applies the move, and invalidateViews makes visible rows rebind to the
            // new positions.
            listAdapter.onDrop(from, to);
            listView.invalidateViews();
        }
    };

    private RemoveListener mRemoveListener = new RemoveListener() {
        public void onRemove(int which) {
            // Same pattern as a drop: the adapter removes the entry, then visible rows are
            // redrawn.
            listAdapter.onRemove(which);
            listView.invalidateViews();
        }
    };

    private DragListener mDragListener = new DragListener() {

        // Highlight colour given to the row while it is being dragged.
        int backgroundColor = 0xe033b5e5;
        int defaultBackgroundColor;

        public void onDrag(int x, int y, ListView listView) {
        }

        public void onStartDrag(View itemView) {
            orderChanged = true;
            itemView.setVisibility(View.INVISIBLE);
            // The original colour is kept in a field shared by start and stop, so onStopDrag
            // restores the value saved by the most recent onStartDrag.
            defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
            itemView.setBackgroundColor(backgroundColor);
            // The move icon is optional in the row layout, so a missing icon is simply skipped.
            ImageView iv = (ImageView) itemView.findViewById(R.id.sortMoveIcon);
            if (iv != null) {
                iv.setVisibility(View.INVISIBLE);
            }
        }

        public void onStopDrag(View itemView) {
            // Reverses every change made in onStartDrag: visibility, background and icon.
            itemView.setVisibility(View.VISIBLE);
            itemView.setBackgroundColor(defaultBackgroundColor);
            ImageView iv = (ImageView) itemView.findViewById(R.id.sortMoveIcon);
            if (iv != null) {
                iv.setVisibility(View.VISIBLE);
            }
        }

    };

}
