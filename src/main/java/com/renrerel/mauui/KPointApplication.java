/*
 * Sets up shared singletons at process start: it stores the package name in a static constant,
 * gives the manager's config an app name and logo, hands the manager the application context, then
 * initializes the REST client with that context and config. Low memory and termination only log.
 */
package com.renrerel.mauui;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.util.KPointConstants;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.maulib.core.MauManager;

/**
 * Entry point of the application from the system
 *
 */
public class KPointApplication extends Application {
  private static final String TAG = KPointApplication.class.getName();
  private Context appContext;
  private IMauManager mauMgr;

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
  }

  @Override
  public void onCreate() {
    Log.i(TAG, "########## KPoint Application created ##########");

    super.onCreate();

    appContext = getApplicationContext();

    KPointConstants.KPOINT_APP_PACKAGE_NAME = "com.renrerel.mauui";

    // initialize config
    mauMgr = MauManager.getInstance();
    // Name and logo go into the config before the REST client is initialized with the same config
    // below.
    mauMgr.getKPointConfig().setAppName(getString(R.string.app_name));
    mauMgr.getKPointConfig().setAppLogo(R.drawable.kpoint_logo);

    ((MauManager) mauMgr).setApplicationContext(appContext);

    // initialize RestClient
    KPointRESTClient.getInstance().initKPointRESTClient(appContext, mauMgr.getKPointConfig());
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    Log.w(TAG, "received low memory warning!!!");
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    Log.i(TAG, "application terminated");
  }
}
