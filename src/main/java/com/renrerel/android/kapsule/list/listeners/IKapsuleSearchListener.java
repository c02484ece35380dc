/*
 * Receives search suggestions; a failed request delivers an empty list.
 */
package com.renrerel.android.kapsule.list.listeners;

import java.util.ArrayList;

public interface IKapsuleSearchListener {
    void onSearchKapsuleSuggestions(ArrayList<String> suggestions);
}
