package com.mivavan.android.components;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The reminder time picker TaskActivity opens. The listener hears only the set button, so a
 * neutral button the caller adds (its "Clear") does not report a time.
 */
public class CustomTimePicker extends TimePickerDialog {

    public CustomTimePicker(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
            boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
