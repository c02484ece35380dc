/*
 * Receives a current state that is reported as a plain String.
 */
package com.renrerel.android.kapsule.view.ui.listeners;

public interface IKPointJSListener {

    void onCurrentState(String currentState);
}
