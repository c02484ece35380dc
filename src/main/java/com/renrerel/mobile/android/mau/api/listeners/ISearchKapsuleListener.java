/*
 * Reports the search term a user picked.
 */
package com.renrerel.mobile.android.mau.api.listeners;

public interface ISearchKapsuleListener {
    public void onSearchTermSelected(final String term);
}
