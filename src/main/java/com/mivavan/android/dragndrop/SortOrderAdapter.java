package com.mivavan.android.dragndrop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivavan.domain.sort.TaskComparator;

import java.util.List;

/**
 * Rows of sort keys: each shows the comparator's name with its icon. Drops and removals change
 * the list handed in, so a caller passing the model's comparator list changes the sort order
 * itself.
 */
public class SortOrderAdapter extends ArrayAdapter<TaskComparator> {

    private int textViewResourceId;
    private List<TaskComparator> comparators;

    public SortOrderAdapter(Context context, int resource, int textViewResourceId, List<TaskComparator> comparators) {
        super(context, resource, textViewResourceId, comparators);
        this.textViewResourceId = textViewResourceId;
        this.comparators = comparators;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TaskComparator comparator = getItem(position);
        TextView title = (TextView) view.findViewById(textViewResourceId);
        title.setText(comparator.getName());
        title.setCompoundDrawablesWithIntrinsicBounds(comparator.getImageResource(), 0, 0, 0);
        return view;
    }

    /**
     * Moves the entry at from so that it ends up at to.
     */
    public void onDrop(int from, int to) {
        comparators.add(to, comparators.remove(from));
        notifyDataSetChanged();
    }

    public void onRemove(int which) {
        comparators.remove(which);
        notifyDataSetChanged();
    }
}
