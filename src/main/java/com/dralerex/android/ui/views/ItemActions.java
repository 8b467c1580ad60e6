/*
 * An item that supplies a title and reacts to its action being clicked.
 */
package com.dralerex.android.ui.views;

public interface ItemActions {
	public CharSequence getTitle();

	public void onActionClicked();
}
