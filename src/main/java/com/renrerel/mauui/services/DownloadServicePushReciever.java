/*
 * Turns a received broadcast into a start of DownloadService, copying only the "domain" extra, so
 * the queue scan runs for that domain.
 */
package com.renrerel.mauui.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadServicePushReciever extends BroadcastReceiver
{
  
  @Override
  public void onReceive(Context pContext, Intent pIntent)
  {
      String domain = pIntent.getStringExtra("domain");
      Intent serviceIntent = new Intent(pContext, DownloadService.class);
      serviceIntent.setAction(Intent.ACTION_MAIN);
      serviceIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      serviceIntent.putExtra("domain", domain);      
      pContext.startService(serviceIntent);
  }
}
