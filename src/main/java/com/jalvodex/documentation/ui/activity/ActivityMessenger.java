/*
 * Sets up the drawer screen, shows the conversation list, and sends the device info and starts the
 * update check. On a fresh start it shows the conversation list. The contacts menu item swaps in
 * the contact list on the back stack, so back returns to the conversations.
 */
package com.jalvodex.documentation.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.jalvodex.documentation.R;
import com.jalvodex.documentation.fcm.FcmUtils;
import com.jalvodex.documentation.update.UpdateService;
import com.jalvodex.message.ui.fragment.ReceiverListFragment;
import com.jalvodex.message.ui.fragment.ReceiverMessageListFragment;
import com.jalvodex.message.ui.viewmodel.ReceiverListViewModel;

/**
 * The screen after login: the conversations, and from the menu the contacts to start a new one.
 * Each list brings its own sync item.
 */
public class ActivityMessenger extends BaseActivity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_container_drawer_layout);
      onCreateDrawer();
      // Only on first creation. On rotation the fragment is restored, and the device info and the
      // update check are not sent again.
      if (savedInstanceState == null) {
         getSupportFragmentManager().beginTransaction()
            .replace(R.id.container, ReceiverMessageListFragment.newInstance()).commit();
         FcmUtils.sendDeviceInfoOnServer(getApplicationContext());
         // the background check: a newer version gives a quiet notification
         startService(new Intent(this, UpdateService.class));
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.messenger, menu);
      // Chains to the superclass, so menu items added there or by the fragments still show.
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == R.id.contacts) {
         // The messenger data type is passed to the contact list. Back pops it off and returns to
         // the conversations.
         getSupportFragmentManager().beginTransaction()
            .replace(R.id.container, ReceiverListFragment.newInstance(ReceiverListViewModel.DataType.MESSENGER))
            .addToBackStack(null).commit();
         return true;
      }
      return super.onOptionsItemSelected(item);
   }
}
