/*
 * Shows the main settings list in its fragment container. Each open method puts a settings screen
 * in place of that list and pushes it on the back stack, so back or the up arrow pops to the list,
 * and from the list closes the activity.
 */
package com.jalvodex.documentation.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jalvodex.btsphotolibrary.settings.FragmentSettingsPhoto;
import com.jalvodex.documentation.R;
import com.jalvodex.documentation.settings.aboutapp.FragmentAboutApp;
import com.jalvodex.maps.ui.settings.FragmentSettingsMap;
import com.jalvodex.message.traffic.FragmentTraffic;

/**
 * Hosts the main settings; each entry opens its screen over it, and back returns to the list.
 */
public class ActivitySettings extends AppCompatActivity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_container);
      if (getSupportActionBar() != null) {
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      }
      // Only on first creation. After recreation the fragment manager restores the list and any
      // opened screen, and replacing again would lose them.
      if (savedInstanceState == null) {
         getSupportFragmentManager().beginTransaction()
            .replace(R.id.fragmentContainer, new FragmentSettingsMain()).commit();
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         // Up is handled as back, so it pops an opened screen or closes the activity from the
         // list.
         onBackPressed();
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   void openSettingsNotification() {
      open(new FragmentSettingsNotification());
   }

   void openSettingsPhoto() {
      open(new FragmentSettingsPhoto());
   }

   void openSettingsMap() {
      open(new FragmentSettingsMap());
   }

   void openSettingsTraffic() {
      open(new FragmentTraffic());
   }

   void openAboutApp() {
      open(new FragmentAboutApp());
   }

   private void open(Fragment fragment) {
      // addToBackStack is what lets back return to the list. Without it, back would finish the
      // whole activity.
      getSupportFragmentManager().beginTransaction()
         .replace(R.id.fragmentContainer, fragment).addToBackStack(null).commit();
   }
}
