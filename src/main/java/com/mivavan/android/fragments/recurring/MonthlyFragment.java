/*
 * Monthly recurrence editor offering two forms, chosen by two radio buttons: a fixed day of the
 * month, or a relative day such as the first Monday. getInstance serialises a monthly rule to
 * JSON, with its type name, into the arguments. onActivityCreated fills the spinners, restores
 * that rule and pushes its values into the widgets through updateMonthlyOnDate or
 * updateMonthlyRelative. getRecurringRule reads the widgets back into a new rule of whichever form
 * is checked, and both forms share the repeat spinner. Widgets are bound in onCreateView, so the
 * other methods rely on it having run first.
 */
package com.mivavan.android.fragments.recurring;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.mivavan.domain.calendar.recurring.MonthlyDay;
import com.mivavan.domain.calendar.recurring.MonthlyOnDateRecurringRule;
import com.mivavan.domain.calendar.recurring.MonthlyRelativeDay;
import com.mivavan.domain.calendar.recurring.MonthlyRelativeRecurringRule;
import com.mivavan.domain.calendar.recurring.RecurringRule;
import com.mivavan.domain.calendar.recurring.RecurringType;
import com.mivavan.trial.R;
import com.google.gson.Gson;

public class MonthlyFragment extends RecurringFragment
{
    private RadioButton monthlyDayRadio;
    private RadioButton relativeMonthlyRadio;
    private Spinner monthlyDaySpinner;
    private Spinner monthlyRepeatSpinner;
    private Spinner relativeMonthlySpinner;
    private Spinner relativeMonthlyDayOfWeekSpinner;
    /**
     * Holds the rule to display, and is replaced in onActivityCreated when arguments exist.
     */
    private RecurringRule rule = new MonthlyOnDateRecurringRule();

    public MonthlyFragment()
    {
        System.out.println();
    }

    public static MonthlyFragment getInstance(RecurringRule rule)
    {
        MonthlyFragment f = new MonthlyFragment();

        // Other rule types get no arguments, which leaves the default on-date rule in place.
        if (rule.getRecurringType() == RecurringType.MonthlyOnDate
                || rule.getRecurringType() == RecurringType.MonthlyRelative)
        {
            Bundle args = new Bundle();
            // The type name lets onActivityCreated pick the concrete class for Gson, because the
            // JSON alone does not say which subclass to build.
            args.putString("type", rule.getRecurringType().name());
            args.putString("rule", new Gson().toJson(rule));

            f.setArguments(args);
        }

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        monthlyDayRadio = (RadioButton) view.findViewById(R.id.monthlyDayRadio);
        monthlyDaySpinner = (Spinner) view.findViewById(R.id.monthlyDaySpinner);
        monthlyRepeatSpinner = (Spinner) view.findViewById(R.id.monthlyRepeatSpinner);
        relativeMonthlySpinner = (Spinner) view.findViewById(R.id.relativeMonthlySpinner);
        relativeMonthlyDayOfWeekSpinner = (Spinner) view.findViewById(R.id.relativeMonthlyDayOfWeekSpinner);
        relativeMonthlyRadio = (RadioButton) view.findViewById(R.id.relativeMonthlyRadio);

        return view;
    }

    @Override
    public RecurringRule getRecurringRule()
    {
        RecurringRule rule;

        // If the day radio is not checked, the relative form is built, even when neither radio is
        // checked.
        if (monthlyDayRadio.isChecked())
        {
            MonthlyOnDateRecurringRule onDateRule = new MonthlyOnDateRecurringRule();
            onDateRule.setDayOfMonth(monthlyDaySpinner.getSelectedItemPosition() + 1);
            onDateRule.setRepeatInterval(monthlyRepeatSpinner.getSelectedItemPosition() + 1);
            rule = onDateRule;
        }
        else
        {
            MonthlyRelativeRecurringRule relativeRule = new MonthlyRelativeRecurringRule();
            // The selected label text goes to valueOf, so the spinner labels must match the names
            // these types accept.
            relativeRule.setRelativeDay(MonthlyRelativeDay.valueOf(relativeMonthlySpinner.getSelectedItem().toString()));
            relativeRule.setDay(MonthlyDay.valueOf(relativeMonthlyDayOfWeekSpinner.getSelectedItem().toString()));
            relativeRule.setRepeatInterval(monthlyRepeatSpinner.getSelectedItemPosition() + 1);
            rule = relativeRule;
        }

        return rule;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null)
        {
            String type = getArguments().getString("type");

            if (RecurringType.MonthlyOnDate.name().equals(type))
            {
                rule = new Gson().fromJson(getArguments().getString("rule"), MonthlyOnDateRecurringRule.class);
            }
            else
            {
                // Any type other than MonthlyOnDate is read as a relative rule.
                rule = new Gson().fromJson(getArguments().getString("rule"), MonthlyRelativeRecurringRule.class);
            }
        }

        populate(31, false, "Day", monthlyDaySpinner);
        populate(30, true, "Month", monthlyRepeatSpinner);

        // Row order must match the getValue numbering used in updateMonthlyRelative: value 1
        // selects row 0, which is First here and Day in the weekday list.
        populate(new String[] { "First", "Second", "Third", "Fourth", "Last" }, relativeMonthlySpinner);
        populate(new String[] { "Day","Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday" }, relativeMonthlyDayOfWeekSpinner);

        // Each radio clears the other when clicked, keeping only one form selected.
        monthlyDayRadio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                relativeMonthlyRadio.setChecked(false);
            }
        });

        relativeMonthlyRadio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                monthlyDayRadio.setChecked(false);
            }
        });


        // Runs after populate, so the spinners already have rows to select.
        if (rule.getRecurringType() == RecurringType.MonthlyOnDate)
        {
            updateMonthlyOnDate((MonthlyOnDateRecurringRule)rule);
        }

        if (rule.getRecurringType() == RecurringType.MonthlyRelative)
        {
            updateMonthlyRelative((MonthlyRelativeRecurringRule)rule);
        }
    }

    @Override
    protected int getViewResource()
    {
        return R.layout.recurring_monthly;
    }

    public void updateMonthlyOnDate(MonthlyOnDateRecurringRule rule)
    {
        monthlyDayRadio.setChecked(true);
        relativeMonthlyRadio.setChecked(false);

        // Day of month 15 selects row 14, and getRecurringRule adds 1 back.
        monthlyDaySpinner.setSelection(rule.getDayOfMonth() - 1);
        monthlyRepeatSpinner.setSelection(rule.getRepeatInterval() - 1);
    }

    public void updateMonthlyRelative(MonthlyRelativeRecurringRule rule)
    {
        monthlyDayRadio.setChecked(false);
        relativeMonthlyRadio.setChecked(true);

        relativeMonthlySpinner.setSelection(rule.getRelativeDay().getValue() - 1);
        relativeMonthlyDayOfWeekSpinner.setSelection(rule.getDay().getValue() - 1);
        monthlyRepeatSpinner.setSelection(rule.getRepeatInterval() - 1);
    }
}
