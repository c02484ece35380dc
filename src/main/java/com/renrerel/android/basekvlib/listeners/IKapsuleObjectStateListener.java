package com.renrerel.android.basekvlib.listeners;

import java.util.Map;

public interface IKapsuleObjectStateListener {
    Boolean onStateChanged(Object object, String type);

    Boolean onStateChanged();

    Boolean onStateChanged(Map state);

    Boolean onStateChanged(Object object, String type, Map state);
}
