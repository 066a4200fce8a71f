/*
 * Collects small UI helpers: showing and hiding the soft keyboard for an EditText, faking a tap to
 * focus a field, toasting how long until a task is due, a confirm dialog, and a dialog that opens
 * the store page for the paid version. Every method is static and the class keeps no fields, so
 * each call stands alone.
 */
package com.mivavan.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.mivavan.domain.calendar.CalendarUtils;
import com.mivavan.domain.data.Task;

public class UIUtils {
    public static void focusAndShowKeyboard(Context context, EditText text) {
        text.requestFocus();
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void setKeyboardFocus(final EditText primaryTextField) {
        // After 100 ms, via a Handler bound to the calling thread's looper, a synthetic down then
        // up touch at (0,0) is dispatched to the field, as if it were tapped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 100);
    }

    public static void removeKeyboard(Context context, EditText text) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }


    public static void showDueMessage(Activity activity, Task t) {
        // Only acts when the task has both a due date and a reminder time; the due moment is the
        // due date at the reminder's hour and minute.
        if (t.getDueDate() != null && t.hasReminderTime()) {
            int hour = 23;
            if (t.hasReminderTime()) {
                hour = t.getReminderTimeHour();
            }
            int minute = 59;
            if (t.hasReminderTime()) {
                minute = t.getReminderTimeMinute();
            }


            long time = CalendarUtils.convertToLong(t.getDueDate(), hour, minute);
            // Milliseconds from now to the due moment; a past or current due time shows nothing.
            // For example, a task due in 90 minutes gives a diff of 5,400,000.
            long diff = time - System.currentTimeMillis();
            if (diff > 0) {
                Toast.makeText(activity, "Due in " + CalendarUtils.getDuration(diff), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void showConfirmDialog(Context context, String title, String message, final Runnable callback) {
        // Only OK runs the callback; Cancel has no listener and just closes the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.run();
            }
        }).setNegativeButton("Cancel", null).show();
    }

    public static void showProVesionMessage(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage("I'm sorry the feature you are trying to use is only available in the Pro version.\n\nThe Pro version includes: autosync, recurring tasks, and layout customizations")
                .setTitle("Pro Version Feature")
                .setPositiveButton("Checkout Pro Version", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Sends a view intent for the market details URI of the paid package.
                        Intent localIntent = new Intent("android.intent.action.VIEW");
                        localIntent.setData(Uri.parse("market://details?id=com.mivavan.full"));
                        context.startActivity(localIntent);
                    }
                })
                .show();
    }
}
