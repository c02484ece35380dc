/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.renrerel.android.kapsule.view.exoplayer;

public class kPointExoPlayerWrapper {
}
