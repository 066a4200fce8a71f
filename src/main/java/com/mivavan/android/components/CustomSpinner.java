package com.mivavan.android.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * Looks like a spinner showing one label, but a click runs the given listener instead of opening
 * a drop-down.
 */
public class CustomSpinner extends Spinner {

    private Runnable clickListener;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabel(String label) {
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { label }));
    }

    public void setClickListener(Runnable clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean performClick() {
        clickListener.run();
        return true;
    }
}
