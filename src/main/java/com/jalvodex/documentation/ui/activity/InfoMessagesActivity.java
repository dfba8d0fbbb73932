/*
 * Drawer screen that shows InfoMessageFragment and, if photo permissions are missing, asks for
 * them through a dialog.
 */
package com.jalvodex.documentation.ui.activity;

import android.os.Bundle;

import com.jalvodex.documentation.R;
import com.jalvodex.message.permission.DialogPermissionStorage;
import com.jalvodex.message.permission.PermissionsUtils;
import com.jalvodex.message.ui.fragment.InfoMessageFragment;

public class InfoMessagesActivity extends BaseActivity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_container_drawer_layout);

      onCreateDrawer();
      // The fragment is added only on first creation; after recreation the fragment manager
      // restores it.
      if (savedInstanceState == null) {
         getSupportFragmentManager().beginTransaction().replace(R.id.container, InfoMessageFragment.newInstance(), null).commit();
      }
      checkPermissions();
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
      // Fades on back, matching the fade used when drawer navigation opens this screen.
      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
   }

   private void checkPermissions() {
      String[] permissions = PermissionsUtils.checkPhotoPermissions(this);
      if (permissions.length > 0) {
         // The callback given to the dialog reports that the permission is needed and closes this
         // screen.
         new DialogPermissionStorage(() -> {
            showErrorMessage(getString(R.string.toast_permission_needed));
            finish();
         }).show(getSupportFragmentManager(), "permissionDialog");
      }
   }
}
