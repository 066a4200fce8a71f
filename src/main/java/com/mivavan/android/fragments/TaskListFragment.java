/*
 * Lists the tasks of one group from the shared task model, chosen by the attribute and index
 * stored in the fragment arguments. A click passes the task to TaskListActivity.taskSelected. A
 * long click or a tap on the row's checkbox toggles selection and reports it through taskChecked.
 * The adapter draws each row with its title, a styled description line, a priority stripe, and a
 * one-time highlight for tasks the model marks as last changed. refresh and the position methods
 * save and restore the scroll position as first visible index plus top offset. They ignore the
 * IllegalStateException that getListView throws before the content view exists.
 */
package com.mivavan.android.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.mivavan.android.MultiSelectBox;
import com.mivavan.android.activities.TaskListActivity;
import com.mivavan.android.animation.BGColorTransitionDrawable;
import com.mivavan.android.components.ListViewPosition;
import com.mivavan.android.settings.DateFormatSettings;
import com.mivavan.android.settings.ThemeSettings;
import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.data.Priority;
import com.mivavan.domain.data.Task;
import com.mivavan.domain.data.TaskAttribute;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.domain.group.TaskGroup;
import com.mivavan.trial.R;
import com.mivavan.utils.DateUtils;
import com.mivavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TaskListFragment extends SherlockListFragment implements AdapterView.OnItemLongClickListener {

    private TaskModel                model;
    private TaskGroup                taskGroup;
    private TasksAdapter             adapter;
    private DateFormatSettings       dateFormatSettings;
    private ThemeSettings            themeSettings;

    /**
     * The attribute is stored by its enum name, and getTaskAttribute turns it back with valueOf. A
     * null attribute throws here.
     */
    public static TaskListFragment getInstance(TaskAttribute taskAttribute, int index, String title) {
        TaskListFragment f = new TaskListFragment();
        Bundle args = new Bundle();
        args.putString("taskAttribute", taskAttribute.name());
        args.putString("title", title);
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    public int getIndex() {
        return getArguments().getInt("index");
    }

    public TaskAttribute getTaskAttribute() {
        return TaskAttribute.valueOf(getArguments().getString("taskAttribute"));
    }

    public String getTitle() {
        return getArguments().getString("title");
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dateFormatSettings = new DateFormatSettings(getActivity());
        themeSettings = new ThemeSettings(getActivity());
        model = TaskModel.getSharedInstance(getActivity());
        // The groups are rebuilt for the current moment, and the stored index must still be in
        // range for that grouping or get throws.
        taskGroup = model.getTaskGroupModel(getTaskAttribute(), new Date()).getTaskGroups().get(getIndex());
        adapter = new TasksAdapter(getActivity(), R.layout.task_row, taskGroup.getTasks());
        setListAdapter(adapter);
        getListView().setOnItemLongClickListener(this);
    }

    private TaskListActivity getTaskListActivity() {
        return (TaskListActivity) getActivity();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter item at the clicked position is the task passed to the activity.
        Task t = adapter.getItem(position);
        getTaskListActivity().taskSelected(t);
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Sorts the group's own task list in place. A new adapter is built over it. Before
     * onActivityCreated, taskGroup is null and nothing happens.
     */
    public void sort(Comparator<Task> comparator) {
        if (taskGroup != null) {
            List<Task> tasks = taskGroup.getTasks();
            Collections.sort(tasks, comparator);
            adapter = new TasksAdapter(getSherlockActivity(), R.layout.task_row, tasks);
            setListAdapter(adapter);
        }
    }

    /**
     * Deselects every task in the group, then refreshes so the checkboxes redraw.
     */
    public void clear() {
        if (taskGroup != null) {
            List<Task> tasks = taskGroup.getTasks();
            for (Task task : tasks)
                task.setSelected(false);
            refresh();
        }
    }

    public ListViewPosition getListViewPosition() {
        ListViewPosition position;
        try {
            // The first visible index together with its top offset pins the exact scroll spot. For
            // example, index 5 and top -20 means row 5 has 20 pixels scrolled off the top.
            int index = getListView().getFirstVisiblePosition();
            View firstTask = getListView().getChildAt(0);
            // An empty list has no child, so the offset defaults to 0.
            int offset = (firstTask == null) ? 0 : firstTask.getTop();
            position = new ListViewPosition(index, offset);
        } catch (IllegalStateException e) {
            // Used when the list view does not exist yet, so restoring later goes to the top.
            position = new ListViewPosition(0, 0);
        }
        return position;
    }

    public void setListViewPosition(ListViewPosition position) {
        try {
            getListView().setSelectionFromTop(position.getIndex(), position.getOffset());
        } catch (IllegalStateException e) {

        }
    }

    public void refresh() {
        try {
            int index = getListView().getFirstVisiblePosition();
            View firstTask = getListView().getChildAt(0);
            int offset = (firstTask == null) ? 0 : firstTask.getTop();
            // Resetting the adapter rebinds all rows. The index and offset captured first are
            // reapplied right after, so the visible position holds.
            setListAdapter(adapter);
            getListView().setSelectionFromTop(index, offset);
        } catch (IllegalStateException e) {

        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The same item is toggled, redrawn and then reported, so the activity sees the new
        // selection state.
        adapter.getItem(position).toggleSelected();
        refresh();
        getTaskListActivity().taskChecked(adapter.getItem(position));
        // Returning true consumes the long press so it is not also handled as a click.
        return true;
    }

    /**
     * Caches a row's child views, stored as the row's tag, so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public TextView       description;
        public TextView       name;
        public MultiSelectBox checked;
        public View           priority;
    }

    public class TasksAdapter extends ArrayAdapter<Task> {
        private LayoutInflater mLayoutInflater;
        private int            mLayout;

        public TasksAdapter(Context context, int layout, List<Task> tasks) {
            super(context, layout, tasks);
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = layout;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view to reuse.
            if (view == null) {
                view = mLayoutInflater.inflate(mLayout, null);
                viewHolder = new ViewHolder();
                viewHolder.description = (TextView) view.findViewById(R.id.description);
                viewHolder.name = (TextView) view.findViewById(R.id.name);
                viewHolder.checked = (MultiSelectBox) view.findViewById(R.id.checked);
                // The listener is attached once per inflated row. It reads the task from the box's
                // tag, which getView resets on every bind, so a recycled row reports the task it
                // currently shows.
                viewHolder.checked.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        MultiSelectBox box = (MultiSelectBox) view.findViewById(R.id.checked);
                        box.toggle();
                        Task t = (Task) box.getTag();
                        t.setSelected(box.isChecked());
                        getTaskListActivity().taskChecked(t);
                    }
                });
                viewHolder.priority = view.findViewById(R.id.priority);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            Task task = getItem(position);
            viewHolder.name.setText(task.getTitle());
            setDescription(viewHolder.description, task);
            viewHolder.checked.setChecked(task.isSelected());
            viewHolder.checked.setTag(getItem(position));
            // Medium priority hides the stripe. High and low set their colours. Any other value
            // leaves the stripe visible with whatever colour it had.
            viewHolder.priority.setVisibility(task.getPriority() == Priority.MED ? View.GONE : View.VISIBLE);
            if (task.getPriority() == Priority.HIGH)
                viewHolder.priority.setBackgroundColor(getResources().getColor(R.color.priority_high));
            if (task.getPriority() == Priority.LOW)
                viewHolder.priority.setBackgroundColor(getResources().getColor(R.color.priority_low));
            // The id is removed after the highlight starts, so a task flashes only on its first
            // bind after a change.
            if (model.containsLastChanged(task.getUniqueId())) {
                showAnimation(view);
                model.removeLastChangedId(task.getUniqueId());
            }
            return view;
        }

        /**
         * Builds one line of time and due date, padded labels, then description. For time T, date
         * D, labels [a, bc] and description x, the text is "T D" + "  " + " a   bc " + "  " +
         * "...x".
         */
        private void setDescription(TextView descriptionView, Task task) {
            StringBuffer dateTime = new StringBuffer();
            if (task.hasReminderTime()) {
                dateTime.append(
                        CalendarUtils.formatTime(task.getReminderTimeHour(), task.getReminderTimeMinute(),
                                dateFormatSettings.isTime24Hour())).append(" ");
            }
            dateTime.append(DateUtils.shortDateFormat(task.getDueDate(), dateFormatSettings.getDateFormat(), ""));
            // The double-space separator is added only when both date text and labels are present.
            if ( (dateTime.toString().length() > 0 && task.getLabels().size()>0)) {
                dateTime.append("  ");
            }

            String description = task.getDescription();
            // The "..." prefix is added only to a non-empty description that follows a date or
            // labels.
            if (!StringUtils.isEmptyOrNull(description) && (task.getLabels().size() > 0 || dateTime.toString().length()>0) ) {
                description = "..."+description;
            }
            Spannable span = new SpannableString(dateTime.toString()+StringUtils.getListAsString(new ArrayList<String>(pad(task.getLabels())), " ")+"  "+description);
            // Label spans start right after the date text. With dateTime of length 10, " a "
            // covers 10–13, the joining space is skipped, and " bc " covers 14–18.
            int startIndex = dateTime.length();
            for(String label : pad(task.getLabels())) {
                span.setSpan(new BackgroundColorSpan(Color.rgb(221,221,221)), startIndex, startIndex+label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.rgb(102,102,102)), startIndex, startIndex+label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Each step advances by the label plus one joining space. After the last label,
                // startIndex sits one character past the label block.
                startIndex+= label.length()+1;
            }
            // Everything after the labels gets a theme-dependent grey: lighter on the dark theme,
            // darker otherwise.
            span.setSpan(new ForegroundColorSpan(themeSettings.isDarkTheme() ? Color.rgb(220, 220, 220) : Color.rgb(140, 140, 140)), startIndex, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            descriptionView.setText(span);
        }

        /**
         * Adds one space on each side of a label so its grey background shows a margin around the
         * text.
         */
        private List<String> pad(List<String> labels) {
            List<String> result = new ArrayList<String>();
            for(String label : labels) {
                result.add(" "+label+" ");
            }
            return result;
        }

        /**
         * Sets a two-layer background, light blue then transparent, and starts the transition
         * between them. This replaces any earlier row background.
         */
        private void showAnimation(View v) {
            Drawable[] layers = new Drawable[] { getResources().getDrawable(R.color.abs__holo_blue_light),
                    getResources().getDrawable(R.color.transparent) };
            BGColorTransitionDrawable backgroundColorAnimation = new BGColorTransitionDrawable(layers);
            v.setBackgroundDrawable(backgroundColorAnimation);
            backgroundColorAnimation.startTransition(1300);
        }
    }
}
