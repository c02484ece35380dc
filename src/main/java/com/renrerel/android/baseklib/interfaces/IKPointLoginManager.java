/*
 * Login and logout actions plus a logged-in check, with listeners added and removed for login
 * events.
 */
package com.renrerel.android.baseklib.interfaces;

import com.renrerel.android.baseklib.listeners.IKPointLoginListener;

public interface IKPointLoginManager {
    public void doLogin();
    public void addEventListener(IKPointLoginListener listener);
    public void removeEventListener(IKPointLoginListener listener);
    public void doLogout();
    public boolean isUserLoggedIn();
}
