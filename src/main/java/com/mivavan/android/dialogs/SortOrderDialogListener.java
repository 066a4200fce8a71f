/*
 * Callback the sort dialog uses to report a changed order.
 */
package com.mivavan.android.dialogs;

public interface SortOrderDialogListener {

    public void notifyOrderChanged();

}
