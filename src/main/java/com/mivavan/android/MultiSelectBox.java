/*
 * An image-based checkbox that keeps its own checked flag and redraws itself from theme-specific
 * drawables. Both the checked flag and the focus flag feed updateStateImage, which picks one of
 * four images (checked or not, focused or not) for the current dark or light theme; setChecked,
 * toggle and focus changes each call it after updating state. A key press that the superclass
 * handles shows the pressed image instead, until the next state update.
 */
package com.mivavan.android;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.mivavan.android.settings.ThemeSettings;
import com.mivavan.trial.R;

public class MultiSelectBox extends ImageView {
    private boolean checked = false;
    private ThemeSettings themeSettings;

    public MultiSelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.themeSettings = new ThemeSettings(context);
        // Starts with the unchecked, unfocused image, matching checked = false.
        setImageResource(themeSettings.isDarkTheme() ? R.drawable.btn_check_on_disabled_holo_dark : R.drawable.btn_check_on_disabled_holo_light);

    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateStateImage();
    }

    public void toggle() {
        checked = !checked;
        updateStateImage();
    }

    private void updateStateImage() {
        if (checked) {
            if (hasFocus) {
                setImageResource(themeSettings.isDarkTheme() ? R.drawable.btn_check_on_focused_holo_dark : R.drawable.btn_check_on_focused_holo_light);
            } else {
                setImageResource(themeSettings.isDarkTheme() ? R.drawable.btn_check_on_holo_dark : R.drawable.btn_check_on_holo_light);
            }
        } else {
            if (hasFocus) {
                setImageResource(themeSettings.isDarkTheme() ? R.drawable.btn_check_on_disabled_focused_holo_dark : R.drawable.btn_check_on_disabled_focused_holo_light);
            } else {
                setImageResource(themeSettings.isDarkTheme() ? R.drawable.btn_check_on_disabled_holo_dark : R.drawable.btn_check_on_disabled_holo_light);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (super.onKeyDown(keyCode, event)) {
            setImageResource(themeSettings.isDarkTheme() ? R.drawable.btn_check_on_pressed_holo_dark : R.drawable.btn_check_on_pressed_holo_light);
            return true;
        }
        return false;
    }

    /**
     * Mirrors the last focus change reported to onFocusChanged; read by updateStateImage.
     */
    private boolean hasFocus = false;

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Stored before updateStateImage so the new image reflects the focus just gained or lost.
        this.hasFocus = gainFocus;
        updateStateImage();
    }
}
