/*
 * Reports app validation success with its response, or failure. It also inherits the
 * network-unavailable callback.
 */
package com.renrerel.android.baseklib.listeners;

import com.renrerel.android.baseklib.pojos.ValidateAppResponse;

public interface IKPointConfigListener extends INetworkListener{
    void onValidateAppSuccess(ValidateAppResponse response);
    void onValidateAppFail();

}
