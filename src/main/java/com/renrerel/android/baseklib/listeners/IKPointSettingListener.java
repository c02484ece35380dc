/*
 * Receives results for user info, access-token validation and the domain list, each with a failure
 * message when it fails.
 */
package com.renrerel.android.baseklib.listeners;

import com.renrerel.android.baseklib.pojos.User;
import com.renrerel.android.baseklib.pojos.ValidateAccessTokenResponse;

import java.util.List;

/**
 * Extending INetworkListener means implementers must also handle onNetworkUnavailable.
 */
public interface IKPointSettingListener extends INetworkListener{
    public void onUserInfoSuccess(User user);
    public void onUserInfoFailure(String message);
    public void onValidateAccessTokenSuccess(ValidateAccessTokenResponse response);
    public void onValidateAccessTokenFailure(String message);
    public void onDomainListSuccess(List<String> list);
    public void onDomainListFailure(String message);
}
