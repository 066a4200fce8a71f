/*
 * A contract for components that can reload their displayed content.
 */
package com.mivavan.android.activities;

public interface Refreshable {
	public void refresh();
}
