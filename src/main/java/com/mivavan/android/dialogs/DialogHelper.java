package com.mivavan.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.mivavan.android.Callback;
import com.mivavan.android.UIUtils;

/**
 * Small AlertDialogs: an OK/Cancel confirmation and a one-line text input.
 */
public class DialogHelper {

    /**
     * The callback runs only on OK. Cancel just closes the dialog.
     */
    public static void showConfirmation(Context context, String title, String message, Runnable callback) {
        UIUtils.showConfirmDialog(context, title, message, callback);
    }

    /**
     * Shows a single-line field holding the initial text. OK hands the typed text to the callback;
     * Cancel just closes the dialog.
     */
    public static void showInput(Context context, String title, String text, final Callback<String> callback) {
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setText(text);
        input.setSelection(input.getText().length());
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.run(input.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
