/*
 * Lists the states a live event can be in: not live, connected, streaming, paused and closed.
 */
package com.renrerel.android.kapsule.view.util;

public class LiveEventUtil {

    public enum LiveEventStateEnum {
        LIVE_STATE_NOT_LIVE,
        LIVE_STATE_LIVE_CONNECTED,
        LIVE_STATE_LIVE_STREAMING,
        LIVE_STATE_LIVE_PAUSED,
        LIVE_STATE_CLOSED
    }
}
