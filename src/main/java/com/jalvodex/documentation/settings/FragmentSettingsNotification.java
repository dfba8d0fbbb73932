package com.jalvodex.documentation.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.jalvodex.documentation.R;

/**
 * The notification switches PreferenceUtil reads: the unread reminder and the delivery
 * confirmation.
 */
public class FragmentSettingsNotification extends PreferenceFragmentCompat {

   @Override
   public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      addPreferencesFromResource(R.xml.settings_notification);
   }
}
