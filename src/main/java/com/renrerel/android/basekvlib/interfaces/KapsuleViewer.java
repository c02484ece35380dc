package com.renrerel.android.basekvlib.interfaces;

/**
 * The kapsule viewer as an object registered with the state manager.
 */
public class KapsuleViewer {
}
