/*
 * Fixed set of session states built as a type-safe enumeration: the private constructor means only
 * the eight constants exist, each pairing a name with a value from 0 to 7 in declaration order.
 */
package com.renrerel.mobile.android.maulib.api;

public class SessionState {

    public static final SessionState Init = new SessionState("Init",0);

    public static final SessionState GettingAppAllowed = new SessionState("GettingAppAllowed",1);

    public static final SessionState AppAllowed  = new SessionState("AppAllowed",2);

    public static final SessionState AppBlocked  = new SessionState("AppBlocked",3);

    public static final SessionState ErrorGettingAppAllowed  = new SessionState("ErrorGettingAppAllowed",4);

    public static final SessionState GettingServerMode = new SessionState("GettingServerMode",5);

    public static final SessionState GotServerMode  = new SessionState("GotServerMode",6);

    public static final SessionState ErrorGettingServerMode  = new SessionState("ErrorGettingServerMode",7);

    private String _stateName;

    private int _stateValue;

    private SessionState(String stateName, int stateValue) {
        _stateName = stateName;
        _stateValue = stateValue;
    }

    public String stateName() {
        return _stateName;
    }

    @Override
    public String toString() {
        // Joins name and value, so AppAllowed renders as "AppAllowed->2", while stateName returns
        // the name alone.
        return _stateName + "->" + _stateValue;
    }
}
