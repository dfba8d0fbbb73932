/*
 * Shared base for screens with a navigation drawer: a subclass sets its layout, then calls
 * onCreateDrawer to wire the toolbar toggle, the header and the menu. Some items act as soon as
 * they are tapped: the theme switch, settings, documentation and logout. Screen items are stored
 * in selectedItem and open only when the drawer finishes closing, and then the current activity
 * finishes unless it is the messenger. The header shows the user's photo, name, an optional client
 * logo and a live status.
 */
package com.jalvodex.documentation.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;

import com.jalvodex.documentation.R;
import com.jalvodex.documentation.settings.ActivitySettings;
import com.jalvodex.maps.ui.map.MapActivity;
import com.jalvodex.message.documentation.activities.DocsListActivity;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.prefs.AccountUtils;
import com.jalvodex.message.repository.prefs.PreferenceUtil;
import com.jalvodex.message.status.ActivityNewStatus;
import com.jalvodex.message.ui.activity.BaseAppActivity;
import com.jalvodex.message.util.ServerSetting;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.navigation.NavigationView;

public class BaseActivity extends BaseAppActivity {

   /**
    * Set in onCreateDrawer; it is null before that call.
    */
   public DrawerLayout drawerLayout;
   /**
    * Holds the pending navigation target. The menu listener writes it, and selectDrawerItem
    * consumes and clears it when the drawer closes; null means stay on the current screen.
    */
   private MenuItem selectedItem;
   private ActionBarDrawerToggle drawerToggle;
   /**
    * Stays null until onCreateDrawer runs, which is why setNavItemCheckedAndTitle and the unread
    * badge observer check it first.
    */
   private Menu menu;
   /**
    * Kept in step with the night-theme preference; both the switch itself and its menu row lead to
    * changeTheme.
    */
   private SwitchCompat switcher;

   /**
    * Must be called once, after setContentView, with a layout that holds drawer_layout, toolbar
    * and nvDrawer. It must also run before onPostCreate, which calls syncState on the toggle
    * created here.
    */
   protected void onCreateDrawer() {
      // Find our drawer view
      drawerLayout = findViewById(R.id.drawer_layout);
      Toolbar toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
         toolbar, R.string.drawer_open, R.string.drawer_close) {
         // Navigation is triggered by the drawer closing, so an item chosen in the listener opens
         // only after the close finishes.
         public void onDrawerClosed(View drawerView) {
            selectDrawerItem();
         }

         public void onDrawerOpened(View drawerView) {
         }
      };
      // Set the drawer toggle as the DrawerListener
      drawerLayout.addDrawerListener(drawerToggle);

      NavigationView navigationView = findViewById(R.id.nvDrawer);
      setupDrawerContent(navigationView);


      menu = navigationView.getMenu();
      MenuItem switch_bar = menu.findItem(R.id.nav_switch);
      // The nav_switch item must carry an action view that contains a switcher, or this lookup
      // throws.
      switcher = MenuItemCompat.getActionView(switch_bar).findViewById(R.id.switcher);
      switcher.setChecked(PreferenceUtil.isNightTheme(getApplicationContext()));
      // A tap on the switch flips its checked state by itself, so only the theme needs changing
      // here; the menu-row path flips the switch by hand first.
      switcher.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            changeTheme();
         }
      });

      // This is the first call that can mark an item, since menu was null until just above;
      // onResume repeats it.
      setNavItemCheckedAndTitle();

      ImageView logo = navigationView.getHeaderView(0).findViewById(R.id.iv_bts_logo);
      if (logo != null) {
         logo.setOnClickListener(l -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example"))));
      }

      TextView currentStatus = navigationView.getHeaderView(0).findViewById(R.id.status);
      // The status is shown only when the account allows it. The live value shows the status name
      // and action name on two lines, or the default label when no action is set.
      if (currentStatus != null && AccountUtils.isAllowStatuses(this)) {
         currentStatus.setVisibility(View.VISIBLE);
         currentStatus.setOnClickListener(l -> startActivity(new Intent(this, ActivityNewStatus.class)));
         DataRepository.getInstance(getApplicationContext()).getCurrentStatusActionLiveData().observe(this, statusAction -> {
            currentStatus.setText(statusAction != null ?
               statusAction.getStatusName() + "\n" + statusAction.getActionName() :
               getString(R.string.current_status));
         });
      }

      // The user's photo URL is built from the stored photo id and token and passed through
      // ServerSetting.apply. The logo placeholder shows until the photo loads, and the photo is
      // then cropped to a circle.
      Glide.with(this)
         .load(ServerSetting.apply("https://portal.example/info/drv_get_data.php?requestType=getPhoto&photoId=" + AccountUtils.getPhotoId(this) + "&token=" + AccountUtils.getToken(this)))
         .placeholder(R.drawable.bts_logo)
         .centerCrop()
         .apply(RequestOptions.circleCropTransform())
         .into(logo);

      String logoUrl = AccountUtils.getLogoUrl(this);
      ImageView clientLogo = navigationView.getHeaderView(0).findViewById(R.id.iv_client_logo);
      // The client logo appears only for a non-empty URL, so getLogoUrl must not return null here.
      if (!logoUrl.isEmpty() && clientLogo != null) {
         clientLogo.setVisibility(View.VISIBLE);
         Glide.with(this)
            .load(ServerSetting.apply(logoUrl))
            .fitCenter()
            .into(clientLogo);
      }
      TextView tvUserName = navigationView.getHeaderView(0).findViewById(R.id.tv_user_name);
      if (tvUserName != null) {
         tvUserName.setText(AccountUtils.getUserName(this));
      }

      // Keeps the unread badge on info_messages in step with the database count: the badge is
      // hidden at zero and shows the number otherwise. A missing action view or text view is
      // silently ignored.
      DataRepository.getInstance(getApplicationContext()).getDatabase().infoMessageDao().getNewInfoMessageCountLiveData().observe(this, count -> {
         if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            if (menu != null) {
               try {
                  MenuItem unreadItem = menu.findItem(R.id.info_messages);
                  View actionView = MenuItemCompat.getActionView(unreadItem);
                  TextView tvUnredCount = actionView.findViewById(R.id.unreadCount);
                  tvUnredCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                  tvUnredCount.setText(String.valueOf(count));
               }
               catch (Exception ignored) {
               }
            }
         }
      });
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Marks the current screen's menu item and title again each time the activity returns to the
      // foreground.
      setNavItemCheckedAndTitle();
   }

   /**
    * Only ActivityMessenger and InfoMessagesActivity get a checked item and a title from the
    * drawer; every other subclass keeps its own title.
    */
   private void setNavItemCheckedAndTitle() {
      if (menu == null) {
         return;
      }
      MenuItem item = null;
      if (this instanceof ActivityMessenger) {
         item = menu.findItem(R.id.nav_messenger);
      }
      else if (this instanceof InfoMessagesActivity) {
         item = menu.findItem(R.id.info_messages);
      }
      if (item != null) {
         item.setChecked(true);
         setTitle(item.getTitle());
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (drawerToggle.onOptionsItemSelected(item)) {
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   private void setupDrawerContent(NavigationView navigationView) {
      navigationView.setNavigationItemSelectedListener(
         new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
               int itemId = item.getItemId();
               // Flipping the switch by hand keeps it matching the theme that changeTheme is about
               // to apply.
               if (itemId == R.id.nav_switch) {
                  switcher.setChecked(!switcher.isChecked());
                  changeTheme();
                  return true;
               }
               else if (itemId == R.id.nav_settings) {
                  openSettings();
                  return true;
               }
               else if (itemId == R.id.nav_docs) {
                  openDocumentation();
                  return true;
               }
               else if (itemId == R.id.nav_logout) {
                  // Returning false leaves logout unselected in the drawer while its confirmation
                  // dialog shows.
                  logOut();
                  return false;
               }
               else {
                  // The remaining items close the drawer and wait for onDrawerClosed. Choosing the
                  // screen already shown clears the selection, so that screen is not reopened and
                  // finished.
                  drawerLayout.closeDrawers();
                  if (((itemId == R.id.info_messages) && (BaseActivity.this instanceof InfoMessagesActivity))
                     || (itemId == R.id.nav_messenger) && (BaseActivity.this instanceof ActivityMessenger)) {
                     selectedItem = null;
                  }
                  else {
                     selectedItem = item;
                  }
                  return true;
               }
            }
         });
   }

   @Override
   protected void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      // Sync the toggle state after onRestoreInstanceState has occurred.
      drawerToggle.syncState();
   }

   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      drawerToggle.onConfigurationChanged(newConfig);
   }

   /**
    * Called when the drawer closes. For example, in InfoMessagesActivity the user taps nav_map, so
    * selectedItem holds it, openMap starts MapActivity and this activity finishes. From
    * ActivityMessenger, the same tap leaves the messenger underneath. An id outside the switch
    * starts nothing but still finishes a non-messenger screen.
    */
   public void selectDrawerItem() {
      if (selectedItem != null) {
         switch (selectedItem.getItemId()) {
            case R.id.info_messages: {
               openInfoMessages();
               break;
            }
            case R.id.nav_messenger: {
               openMessenger();
               break;
            }
            case R.id.nav_map: {
               openMap();
               break;
            }
         }
         if (!(this instanceof ActivityMessenger)) {
            finish();
         }
      }
      selectedItem = null;
   }

   private void openMessenger() {
      startActivity(new Intent(this, ActivityMessenger.class),
         ActivityOptionsCompat.makeCustomAnimation(getApplicationContext(),
            android.R.anim.fade_in, android.R.anim.fade_out).toBundle());
   }

   private void openInfoMessages() {
      startActivity(new Intent(this, InfoMessagesActivity.class),
         ActivityOptionsCompat.makeCustomAnimation(getApplicationContext(),
            android.R.anim.fade_in, android.R.anim.fade_out).toBundle());
   }

   private void openMap() {
      final Intent intent = new Intent(this, MapActivity.class);
      // MapActivity receives the theme to use as a style resource id under the theme_extra key.
      intent.putExtra("theme_extra", R.style.Theme_MyApp_NoActionBar_TranslucentStatus);
      startActivity(intent,
            ActivityOptionsCompat.makeCustomAnimation(getApplicationContext(),
                    android.R.anim.fade_in, android.R.anim.fade_out).toBundle());
   }

   private void openSettings() {
      startActivity(new Intent(this, ActivitySettings.class));
   }

   private void openDocumentation() {
      startActivity(new Intent(this, DocsListActivity.class),
         ActivityOptionsCompat.makeCustomAnimation(getApplicationContext(),
            android.R.anim.fade_in, android.R.anim.fade_out).toBundle());
   }

   /**
    * Reads the stored preference rather than the switch, sets the opposite app-wide night mode,
    * stores it, and recreates this activity so the new theme applies.
    */
   private void changeTheme() {
      boolean isDarkTheme = PreferenceUtil.isNightTheme(getApplicationContext());
      if (isDarkTheme) {
         AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
         PreferenceUtil.setNightTheme(this, false);
      }
      else {
         AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
         PreferenceUtil.setNightTheme(this, true);
      }
      recreate();
   }

   private void logOut() {
         // Asks for confirmation first. On yes, it observes the repository's logout result.
         // LOADING shows progress, and NO_INTERNET hides it, reports the error and stays on this
         // screen. SUCCESS, AUTHORIZATION_FAILED and ERROR all go to the login screen.
         new AlertDialog.Builder(this)
                 .setTitle("Выйти")
                 .setMessage("Сообщения и файлы будут удалены. Продолжить?")
                 .setPositiveButton("Да", (dialog, which) -> DataRepository.getInstance(getApplicationContext()).logout().observe(this, resource -> {
                    switch (resource.status) {
                       case LOADING: {
                          showProgress();
                          break;
                       }
                       case NO_INTERNET: {
                          hideProgress();
                          showErrorMessage(getString(R.string.toast_no_network));
                          break;
                       }
                       case SUCCESS:
                       case AUTHORIZATION_FAILED:
                       case ERROR: {
                          hideProgress();
                          Intent intent = new Intent(this, LoginActivity.class);
                          // These flags clear every activity in the task, so pressing back cannot
                          // return to a screen from before logout.
                          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                          startActivity(intent);
                          break;
                       }
                    }
                 }))
                 .setNegativeButton("Нет", null)
                 .show();
   }
}
