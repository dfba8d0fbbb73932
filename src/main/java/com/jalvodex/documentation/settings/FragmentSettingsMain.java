/*
 * Builds the main settings screen from an XML resource and turns clicks on five entries into calls
 * on the hosting ActivitySettings, which opens the matching sub-screen. When PrimumUtils.isPrimum
 * is true, the map and photo entries are removed and the refresh interval is locked. The fragment
 * listens to shared preferences for its whole lifetime, from onCreate to onDestroy, and passes a
 * changed refresh interval to SyncHelper.
 */
package com.jalvodex.documentation.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.jalvodex.documentation.R;
import com.jalvodex.message.repository.prefs.PrimumUtils;
import com.jalvodex.message.worker.sync.SyncHelper;

public class FragmentSettingsMain
   extends PreferenceFragmentCompat
   implements Preference.OnPreferenceClickListener,
              SharedPreferences.OnSharedPreferenceChangeListener {

   @Override
   public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      // Every key below is read from string resources, so each must match a key in the settings
      // XML; otherwise findPreference returns null and the chained call throws.
      addPreferencesFromResource(R.xml.settings);
      findPreference(getString(R.string.key_notification)).setOnPreferenceClickListener(this);
      findPreference(getString(R.string.key_photo)).setOnPreferenceClickListener(this);
      findPreference(getString(R.string.key_map)).setOnPreferenceClickListener(this);
      findPreference(getString(R.string.key_traffic)).setOnPreferenceClickListener(this);
      findPreference(getString(R.string.key_about_app)).setOnPreferenceClickListener(this);
      // Both assignments fail if the matching entries in settings XML change type.
      ListPreference refreshIntervalPref = findPreference(getString(R.string.pr_refresh_interval));
      PreferenceScreen prefScreen = findPreference(getString(R.string.key_root));
      // The click listeners set above stay on the removed entries but cannot fire once the entries
      // leave the screen; disabling the interval keeps it visible but unchangeable.
      if (PrimumUtils.isPrimum(requireContext())) {
         prefScreen.removePreference(findPreference(getString(R.string.key_map)));
         prefScreen.removePreference(findPreference(getString(R.string.key_photo)));
         refreshIntervalPref.setEnabled(false);
      }
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // This must run after super.onCreate, because that call invokes onCreatePreferences, which
      // sets the preference screen read here.
      getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Matches the registration in onCreate so the fragment stops receiving changes once it is
      // destroyed.
      getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
   }

   @Override
   public boolean onPreferenceClick(Preference preference) {
      // Each branch compares the key with one resource string and navigates only while the
      // fragment is at least STARTED. It returns true either way, so the click counts as handled.
      // The host must be an ActivitySettings or the cast throws.
      final String key = preference.getKey();
      if (key.equals(getString(R.string.key_notification))) {
         if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            ((ActivitySettings) requireActivity()).openSettingsNotification();
         }
         return true;
      }
      else if (key.equals(getString(R.string.key_photo))) {
         if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            ((ActivitySettings) requireActivity()).openSettingsPhoto();
         }
         return true;
      }
      else if (key.equals(getString(R.string.key_map))) {
         if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            ((ActivitySettings) requireActivity()).openSettingsMap();
         }
         return true;
      }
      else if (key.equals(getString(R.string.key_traffic))) {
         if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            ((ActivitySettings) requireActivity()).openSettingsTraffic();
         }
         return true;
      }
      else if (key.equals(getString(R.string.key_about_app))) {
         if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            ((ActivitySettings) requireActivity()).openAboutApp();
         }
         return true;
      }
      // Any other key returns false, which leaves the preference's default click handling in
      // place.
      return false;
   }

   @Override
   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      // Only the refresh interval key triggers rescheduling; changes to every other preference are
      // ignored here.
      if (key.equals(getString(R.string.pr_refresh_interval))) {
         SyncHelper.onRefreshIntervalChanged(getContext());
      }
   }

}
