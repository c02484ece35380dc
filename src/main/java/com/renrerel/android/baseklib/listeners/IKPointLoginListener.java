/*
 * Reports login, logout and Google-user posting outcomes, giving a message or response string
 * where one applies. It also inherits the network-unavailable callback from INetworkListener.
 */
package com.renrerel.android.baseklib.listeners;

public interface IKPointLoginListener extends INetworkListener{
    public void onLoginSuccess();
    public void onLoginFailed(String message );
    public void onLogoutSuccess();
    public void onLogoutFailed(String message);
    public void onPostGoogleUserToKPointFailure(String errorMessage);
    public void onPostGoogleUserToKPointSuccess(String response);
}
