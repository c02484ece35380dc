/*
 * Forwards a received broadcast to OkapExpiryService, copying only the "kpointConfig" parcelable
 * onto a new explicit service intent with a fixed action and flag.
 */
package com.renrerel.mauui.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrerel.android.baseklib.core.KPointConfig;

public class OkapExpiryReceiver extends BroadcastReceiver
{
 
@Override
  public void onReceive(Context pContext, Intent pIntent)
  {
    KPointConfig config = pIntent.getParcelableExtra("kpointConfig");
    Intent serviceIntent = new Intent(pContext, OkapExpiryService.class);
    serviceIntent.setAction(Intent.ACTION_MAIN);
    serviceIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);    
    serviceIntent.putExtra("kpointConfig", config);
    pContext.startService(serviceIntent);    
  }
}
