/*
 * Shows the app settings screen by inflating the fragment_app_setting layout. It keeps no state,
 * and its create, network-loss and settings-change hooks do nothing, so the layout alone decides
 * what appears.
 */
package com.renrerel.mobile.android.mau.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener;
import com.renrerel.common.ui.fragments.BaseFragment;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;

public class AppSettingFragment extends BaseFragment {

    public AppSettingFragment() {
        // Required empty public constructor
    }

    public static AppSettingFragment newInstance(String param1, String param2) {
        return new AppSettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_app_setting, container, false);
    }

    public AppSettingFragment(IMauManager mauManager) {
    }

    @Override
    public void onNetworkUnavailable() {

    }

    @Override
    public void onKPointSettingsChangedEvent(IKPointSettingsChangedListener.KPointSettingsChangedEvent kPointSettingsChangedEvent) {

    }
}
