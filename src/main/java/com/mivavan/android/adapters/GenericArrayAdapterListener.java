/*
 * Callback through which GenericArrayAdapter reports a tap on a row's right icon, passing that
 * row's position.
 */
package com.mivavan.android.adapters;

public interface GenericArrayAdapterListener {
	void rightIconClicked(int position);
}
