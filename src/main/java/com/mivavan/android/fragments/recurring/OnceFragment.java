/*
 * Recurrence editor for a one-off event that shows the recurring_once layout and returns a fresh
 * OnceRecurringRule without reading any input.
 */
package com.mivavan.android.fragments.recurring;

import com.mivavan.domain.calendar.recurring.OnceRecurringRule;
import com.mivavan.domain.calendar.recurring.RecurringRule;
import com.mivavan.trial.R;

public class OnceFragment extends RecurringFragment
{
    @Override
    public RecurringRule getRecurringRule()
    {
        return new OnceRecurringRule();
    }

    @Override
    protected int getViewResource()
    {
        return R.layout.recurring_once;
    }
}
