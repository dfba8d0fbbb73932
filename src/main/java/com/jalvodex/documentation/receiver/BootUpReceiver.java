/*
 * Restarts data synchronization whenever a broadcast reaches this receiver, logging the event
 * first and passing the receiving context to SyncHelper.
 */
package com.jalvodex.documentation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvodex.logger.Logger;
import com.jalvodex.message.worker.sync.SyncHelper;

public class BootUpReceiver extends BroadcastReceiver {

   @Override
   public void onReceive(Context context, Intent intent) {
      Logger.e("bootup","bootup");
      SyncHelper.startSyncData(context);
   }
}
