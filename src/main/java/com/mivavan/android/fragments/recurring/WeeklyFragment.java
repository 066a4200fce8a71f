package com.mivavan.android.fragments.recurring;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.mivavan.domain.calendar.recurring.OnceRecurringRule;
import com.mivavan.domain.calendar.recurring.RecurringRule;
import com.mivavan.domain.calendar.recurring.RecurringType;
import com.mivavan.domain.calendar.recurring.WeeklyRecurringRule;
import com.mivavan.trial.R;
import com.google.gson.Gson;

/**
 * Edits a weekly rule: a repeat interval and a set of checked weekdays.
 */
public class WeeklyFragment extends RecurringFragment
{
    private Spinner everyWeekSpinner;
    private CheckBox sunday;
    private CheckBox monday;
    private CheckBox tuesday;
    private CheckBox wednesday;
    private CheckBox thursday;
    private CheckBox friday;
    private CheckBox saturday;
    private RecurringRule rule = new WeeklyRecurringRule();

    public static WeeklyFragment getInstance(RecurringRule rule)
    {
        WeeklyFragment f = new WeeklyFragment();

        // Only weekly rules are put into the arguments. For any other type the fragment keeps its
        // default rule.
        if (rule.getRecurringType() == RecurringType.Weekly)
        {
            Bundle args = new Bundle();
            args.putString("rule", new Gson().toJson(rule));

            f.setArguments(args);
        }

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        everyWeekSpinner = (Spinner) view.findViewById(R.id.everyWeekSpinner);
        sunday = (CheckBox) view.findViewById(R.id.sunday);
        monday = (CheckBox) view.findViewById(R.id.monday);
        tuesday = (CheckBox) view.findViewById(R.id.tuesday);
        wednesday = (CheckBox) view.findViewById(R.id.wednesday);
        thursday = (CheckBox) view.findViewById(R.id.thursday);
        friday = (CheckBox) view.findViewById(R.id.friday);
        saturday = (CheckBox) view.findViewById(R.id.saturday);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null)
        {
            rule = new Gson().fromJson(getArguments().getString("rule"), WeeklyRecurringRule.class);
        }

        // Must run before updateWeekly so the spinner has entries to select.
        populate(52, true, "Week", everyWeekSpinner);

        // The type check guards the cast below.
        if (rule.getRecurringType() == RecurringType.Weekly)
        {
            updateWeekly((WeeklyRecurringRule)rule);
        }
    }

    @Override
    public RecurringRule getRecurringRule()
    {
        WeeklyRecurringRule rule = new WeeklyRecurringRule();
        rule.setRepeatInterval(everyWeekSpinner.getSelectedItemPosition() + 1);

        // Days are numbered 1 (Sunday) to 7 (Saturday)
        if (sunday.isChecked())
        {
            rule.addDayOfWeek(1);
        }

        if (monday.isChecked())
        {
            rule.addDayOfWeek(2);
        }

        if (tuesday.isChecked())
        {
            rule.addDayOfWeek(3);
        }

        if (wednesday.isChecked())
        {
            rule.addDayOfWeek(4);
        }

        if (thursday.isChecked())
        {
            rule.addDayOfWeek(5);
        }

        if (friday.isChecked())
        {
            rule.addDayOfWeek(6);
        }

        if (saturday.isChecked())
        {
            rule.addDayOfWeek(7);
        }

        // If no day is checked, a once rule is returned instead, so a weekly rule is never built
        // without days.
        return rule.getDayOfWeekCount() == 0 ? new OnceRecurringRule() : rule;
    }

    @Override
    protected int getViewResource()
    {
        return R.layout.recurring_weekly;
    }

    public void updateWeekly(WeeklyRecurringRule rule)
    {
        // Uses the same 1 (Sunday) to 7 (Saturday) numbering as getRecurringRule. If only one side
        // changes, the days are saved and shown shifted.
        sunday.setChecked(rule.containsDay(1));
        monday.setChecked(rule.containsDay(2));
        tuesday.setChecked(rule.containsDay(3));
        wednesday.setChecked(rule.containsDay(4));
        thursday.setChecked(rule.containsDay(5));
        friday.setChecked(rule.containsDay(6));
        saturday.setChecked(rule.containsDay(7));
        // Interval 2 selects position 1.
        everyWeekSpinner.setSelection(rule.getRepeatInterval() - 1);
    }
}
