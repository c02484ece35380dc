/*
 * Base for fragments that use the MAU manager: both constructors hand its KPoint config and true
 * to the parent fragment and keep the manager for subclasses.
 */
package com.renrerel.common.ui.fragments;

import android.annotation.SuppressLint;

import com.renrerel.android.baseklib.listeners.IKPointLoginListener;
import com.renrerel.android.baseklib.ui.BaseKPointFragment;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.maulib.core.MauManager;

public abstract class BaseFragment extends BaseKPointFragment implements IKPointLoginListener {

    protected IMauManager mauManager;

    /**
     * Takes the MauManager singleton, where the other constructor takes a manager passed in.
     */
    public BaseFragment() {
        super(MauManager.getInstance().getKPointConfig(), true);
        mauManager = MauManager.getInstance();
    }

    @SuppressLint("ValidFragment")
    public BaseFragment(IMauManager mauManager) {
        super(mauManager.getKPointConfig(), true);
        this.mauManager = mauManager;
    }

    /**
     * All six login and logout callbacks do nothing here, so subclasses override only the ones
     * they need.
     */
    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onLoginFailed(String s) {
    }

    @Override
    public void onLogoutSuccess() {
    }

    @Override
    public void onLogoutFailed(String s) {
    }

    @Override
    public void onPostGoogleUserToKPointSuccess(String s) {
    }

    @Override
    public void onPostGoogleUserToKPointFailure(String s) {
    }
}
