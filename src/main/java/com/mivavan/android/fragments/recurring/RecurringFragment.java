package com.mivavan.android.fragments.recurring;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragment;
import com.mivavan.domain.calendar.recurring.RecurringRule;

/**
 * Base of the repeat tabs. Each tab inflates its own layout and builds the rule its controls
 * describe.
 */
public abstract class RecurringFragment extends SherlockFragment
{
    protected abstract int getViewResource();

    public abstract RecurringRule getRecurringRule();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(getViewResource(), container, false);
    }

    /**
     * Fills the spinner with count entries for the values 1 to count, so position 0 is value 1.
     * With every set they read "Every Day", "Every 2 Days", ...; otherwise "Day 1", "Day 2", ...
     */
    protected void populate(int count, boolean every, String word, Spinner spinner)
    {
        String[] items = new String[count];
        for (int i = 1; i <= count; i++)
        {
            if (every)
            {
                items[i - 1] = i == 1 ? "Every " + word : "Every " + i + " " + word + "s";
            }
            else
            {
                items[i - 1] = word + " " + i;
            }
        }
        populate(items, spinner);
    }

    protected void populate(String[] items, Spinner spinner)
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }
}
