/*
 * Validates an app by id, name and URL, and delivers the drawer menu through a listener instead of
 * a return value.
 */
package com.renrerel.android.baseklib.interfaces;

import com.renrerel.android.baseklib.listeners.IKPointDrawerMenuListener;

public interface IKPointConfigHelper {
    public void validateKPointApp(String appId, String appName, String appUrl);
    public void getDrawerMenu(IKPointDrawerMenuListener listener);
}
