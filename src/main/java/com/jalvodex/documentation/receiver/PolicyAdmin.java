/*
 * Device administration receiver whose single override, for the disabled event, only runs the
 * platform's base handling.
 */
package com.jalvodex.documentation.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class PolicyAdmin extends DeviceAdminReceiver {

   @Override
   public void onDisabled(Context context, Intent intent) {
      super.onDisabled(context, intent);
   }
}
