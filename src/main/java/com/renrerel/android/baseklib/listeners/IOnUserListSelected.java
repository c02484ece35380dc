/*
 * Reports a chosen list name with an add flag, and focus changes of the new-list text field.
 */
package com.renrerel.android.baseklib.listeners;

public interface IOnUserListSelected {
	public void onListSelected(String listName, boolean add);
	public void onNewListTextFocusChnage(boolean focus);
	
}
