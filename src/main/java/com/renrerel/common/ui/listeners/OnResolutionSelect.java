/*
 * Single callback that reports a chosen resolution as an int.
 */
package com.renrerel.common.ui.listeners;

public interface OnResolutionSelect {
    void onResolutionSelected(int resolution);
}
