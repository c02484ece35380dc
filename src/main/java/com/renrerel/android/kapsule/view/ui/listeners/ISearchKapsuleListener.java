/*
 * Notifies a listener of the search term that was selected.
 */
package com.renrerel.android.kapsule.view.ui.listeners;

public interface ISearchKapsuleListener {

    void onSearchTermSelected(String searchTerm);
}
