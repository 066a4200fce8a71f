/*
 * Daily recurrence editor. getInstance stores the rule's repeat interval in the fragment
 * arguments. onActivityCreated reads that interval back and selects the matching spinner row, and
 * getRecurringRule turns the selected row into a new DailyRecurringRule. The interval and the
 * spinner position are offset by one in both directions, so interval 3 sits at position 2 and
 * reads back as 3.
 */
package com.mivavan.android.fragments.recurring;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.mivavan.domain.calendar.recurring.DailyRecurringRule;
import com.mivavan.domain.calendar.recurring.RecurringRule;
import com.mivavan.domain.calendar.recurring.RecurringType;
import com.mivavan.trial.R;

public class DailyFragment
        extends RecurringFragment
{
    /**
     * Stays 1 when the fragment has no arguments, so the first spinner row is selected.
     */
    private int repeatInterval = 1;
    private Spinner everyDaySpinner;

    public static DailyFragment getInstance(RecurringRule rule)
    {
        DailyFragment f = new DailyFragment();

        Bundle args = new Bundle();
        // A rule of any other type defaults to interval 1, the first spinner row.
        args.putInt("repeatInterval", rule.getRecurringType() == RecurringType.Daily ? rule.getRepeatInterval() : 1);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        everyDaySpinner = (Spinner) view.findViewById(R.id.everyDaySpinner);

        return view;
    }

    @Override
    protected int getViewResource()
    {
        return R.layout.recurring_daily;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null)
        {
            repeatInterval = getArguments().getInt("repeatInterval");
        }

        // The spinner has to be filled before setSelection, which indexes into its rows.
        populate(50, true, "Day", everyDaySpinner);

        everyDaySpinner.setSelection(repeatInterval - 1);
    }

    @Override
    public RecurringRule getRecurringRule()
    {
        DailyRecurringRule daily = new DailyRecurringRule();
        daily.setRepeatInterval(everyDaySpinner.getSelectedItemPosition() + 1);

        return daily;
    }
}
