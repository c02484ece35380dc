/*
 * Delivers search results inside a kapsule as a list, suggestion strings as an ArrayList, or an
 * error message.
 */
package com.renrerel.android.basekvlib.listeners;

import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;

import java.util.ArrayList;
import java.util.List;

public interface ISearchInKapsuleListener {
    void onSearchInKapsuleResult(List<SearchInKapsuleObject> searchInKapsuleObjectList);
    void onSearchKapsuleSuggestions(ArrayList<String> suggestions);
    void onSearchInKapsuleError(String errorMessage);
}
