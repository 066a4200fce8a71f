/*
 * Weekly recurrence editor in which a spinner picks the interval in weeks and seven check boxes
 * pick the days. getInstance passes a weekly rule to the fragment as JSON. onActivityCreated
 * decodes that JSON, fills the spinner and copies the rule's days and interval onto the widgets
 * through updateWeekly. getRecurringRule builds a fresh rule from the widgets. Views are bound in
 * onCreateView, which must run before the other two so the fields are set.
 */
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

import java.util.Calendar;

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
    /**
     * Used as it stands when getInstance received a non-weekly rule and so set no arguments.
     */
    private RecurringRule rule = new WeeklyRecurringRule();

    public static WeeklyFragment getInstance(RecurringRule rule)
    {
        WeeklyFragment f = new WeeklyFragment();

        if (rule.getRecurringType() == RecurringType.Weekly)
        {
            Bundle args = new Bundle();
            // Only the JSON is stored, because onActivityCreated always decodes it as
            // WeeklyRecurringRule.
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

        // The spinner is filled before updateWeekly, so its setSelection has rows to pick from.
        populate(52, true, "Week", everyWeekSpinner);

        if (rule.getRecurringType() == RecurringType.Weekly)
        {
            updateWeekly((WeeklyRecurringRule)rule);
        }
    }

    @Override
    public RecurringRule getRecurringRule()
    {
        WeeklyRecurringRule rule = new WeeklyRecurringRule();
        // Row 0 means every week, and row 1 gives an interval of 2.
        rule.setRepeatInterval(everyWeekSpinner.getSelectedItemPosition() + 1);

        // Days are numbered 1 (Sunday) to 7 (Saturday)
        if (sunday.isChecked())
        {
            rule.addDayOfWeek(Calendar.SUNDAY);
        }

        if (monday.isChecked())
        {
            rule.addDayOfWeek(Calendar.MONDAY);
        }

        if (tuesday.isChecked())
        {
            rule.addDayOfWeek(Calendar.TUESDAY);
        }

        if (wednesday.isChecked())
        {
            rule.addDayOfWeek(Calendar.WEDNESDAY);
        }

        if (thursday.isChecked())
        {
            rule.addDayOfWeek(Calendar.THURSDAY);
        }

        if (friday.isChecked())
        {
            rule.addDayOfWeek(Calendar.FRIDAY);
        }

        if (saturday.isChecked())
        {
            rule.addDayOfWeek(Calendar.SATURDAY);
        }

        // With no day checked, a OnceRecurringRule is returned instead of an empty weekly rule, so
        // callers can get either type back.
        return rule.getDayOfWeekCount() == 0 ? new OnceRecurringRule() : rule;
    }

    @Override
    protected int getViewResource()
    {
        return R.layout.recurring_weekly;
    }

    /**
     * Each box is set to whether the rule contains that Calendar day constant, so boxes for absent
     * days are cleared rather than left as they were; the interval maps to row interval minus 1.
     */
    public void updateWeekly(WeeklyRecurringRule rule)
    {
        sunday.setChecked(rule.containsDay(Calendar.SUNDAY));
        monday.setChecked(rule.containsDay(Calendar.MONDAY));
        tuesday.setChecked(rule.containsDay(Calendar.TUESDAY));
        wednesday.setChecked(rule.containsDay(Calendar.WEDNESDAY));
        thursday.setChecked(rule.containsDay(Calendar.THURSDAY));
        friday.setChecked(rule.containsDay(Calendar.FRIDAY));
        saturday.setChecked(rule.containsDay(Calendar.SATURDAY));
        everyWeekSpinner.setSelection(rule.getRepeatInterval() - 1);
    }
}
