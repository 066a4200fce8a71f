/*
 * Shows a toast-like popup with a message and an undo button at the bottom of the activity's pager
 * view, dismissing it automatically after four seconds.
 */
package com.mivavan.android;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivavan.trial.R;

public class ToastUtils {

    public static void showUndoToast(Activity activity, String message , final Runnable undoCallback) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View popupView = layoutInflater.inflate(R.layout.toast, null);
        TextView text = (TextView) popupView.findViewById(R.id.text);
        text.setText(message.trim());
        // Width matches the pager view and height is 70 dp; the final false makes the popup
        // non-focusable.
        final PopupWindow popup = new PopupWindow(popupView, activity.findViewById(R.id.pager).getWidth(), ScreenUtils.pixels(activity,70), false);
        popupView.findViewById(R.id.undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                undoCallback.run();
            }
        });
        // If showing fails, the error is printed and no auto-dismiss timer is scheduled.
        try {
            popup.showAtLocation((View) activity.findViewById(R.id.pager), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ScreenUtils.pixels(activity, 50));
        } catch (Throwable t) {
            t.printStackTrace();
            return;
        }
        // Auto-dismisses after 4000 ms, and any exception from that dismiss is ignored; the undo
        // button may already have dismissed the popup before then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    popup.dismiss();
                } catch (Exception e) {
                }
            }
        }, 4000);
    }
}
