/*
 * Hosts the short menu fragment and, on each creation, walks a setup chain that asks for at most
 * one thing: the overlay permission, then device admin rights, then the battery optimization
 * settings. The overlay dialog's callbacks re-enter the chain so it moves on to the next step.
 */
package com.jalvodex.documentation.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvodex.documentation.R;
import com.jalvodex.documentation.ui.fragment.FragmentShortMenu;
import com.jalvodex.documentation.util.DeviceAdminUtils;
import com.jalvodex.documentation.util.DeviceUtil;
import com.jalvodex.message.permission.DialogPermissionOverlay;
import com.jalvodex.message.permission.GrantPermissionListener;
import com.jalvodex.message.permission.PermissionsUtils;
import com.jalvodex.message.repository.prefs.PreferenceUtil;

public class ActivityShortMenu extends AppCompatActivity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_container);

      getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, FragmentShortMenu.newInstance()).commit();

      requestPermissions();
   }

   private void requestPermissions() {
      // The overlay permission is requested only on API 23 or later, only if it was not asked
      // before, only while the delivery confirmation notification setting is on, and only while
      // the permission is still missing.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
         && !PermissionsUtils.isOverlayPermissionAsked(this)
         && PreferenceUtil.isNotificationConfirmDeliveryOn(this)
         && !Settings.canDrawOverlays(this)) {
         new DialogPermissionOverlay(new GrantPermissionListener() {
            @Override
            public void onGrant() {
               // Marking the request as asked before re-entering keeps the next pass out of this
               // branch, so it falls through to the admin or battery step instead of looping.
               PermissionsUtils.setOverlayPermissionAsked(getApplicationContext(), true);
               requestPermissions();
            }

            @Override
            public void onDeny() {
               PermissionsUtils.setOverlayPermissionAsked(getApplicationContext(), true);
               requestPermissions();
               Toast.makeText(ActivityShortMenu.this, R.string.string_permission_overlay_denied, Toast.LENGTH_LONG).show();
            }
         }).show(getSupportFragmentManager(), "permissionDialog");
      }
      else if (DeviceAdminUtils.isNeedRequestAdmin(this)) {
         DeviceAdminUtils.enableDeviceAdmin(this);
      }
      else {
         DeviceUtil.checkBatteryOptimizationSettings(this);
      }
   }
}
