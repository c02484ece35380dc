/*
 * Reports search outcomes to a listener: a list of results, an error message, the search view
 * closing, and touches on its query text.
 */
package com.renrerel.android.kapsule.view.ui.listeners;

import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;

import java.util.List;

public interface ISearchInKapsuleHelperListener {

    void onSearchInKapsuleResultSuccess(List<SearchInKapsuleObject> mSearchInKapsuleObjects);

    void onSearchInKapsuleError(String errorMessage);

    void onSearchViewClosed();

    void onSearchViewQueryTextTouch(boolean isCompletelyVisible);
}
