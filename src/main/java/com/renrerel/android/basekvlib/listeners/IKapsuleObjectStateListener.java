/*
 * Four Boolean-returning state change overloads, taking nothing, an object with a new state name,
 * a raw map, or all three.
 */
package com.renrerel.android.basekvlib.listeners;

import java.util.Map;

public interface IKapsuleObjectStateListener {
    Boolean onStateChanged(Object object, String newState);

    Boolean onStateChanged();

    Boolean onStateChanged(Map params);

    Boolean onStateChanged(Object object, String newState, Map params);
}
