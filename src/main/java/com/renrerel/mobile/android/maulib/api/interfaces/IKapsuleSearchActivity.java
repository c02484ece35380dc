/*
 * Lets an activity load kapsules for a chosen search suggestion's request string.
 */
package com.renrerel.mobile.android.maulib.api.interfaces;

public interface IKapsuleSearchActivity {
    void getKapsuleListOnSuggestionSearch(String requestParams);
}
