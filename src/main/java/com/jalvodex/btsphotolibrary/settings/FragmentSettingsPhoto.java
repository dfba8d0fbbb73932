/*
 * Settings screen loaded from the settings_photo resource that keeps the compression-type list's
 * summary matching its value. The summary is set once from the stored value when preferences are
 * created, then again from each new value passed to the change listener, before the value is
 * stored.
 */
package com.jalvodex.btsphotolibrary.settings;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.jalvodex.btsphotolibrary.R;

public class FragmentSettingsPhoto extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_photo);
        ListPreference compressTypePreference = findPreference(getString(R.string.pr_photo_compress_type));
        compressTypePreference.setOnPreferenceChangeListener(this);

        compressTypePreference.setSummary(getCompressSummary(compressTypePreference.getValue()));
    }

    @Override
    public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
        // Returning true accepts the new value so it is persisted; false for any other key rejects
        // the change.
        if (preference.getKey().equals(getString(R.string.pr_photo_compress_type))) {
            preference.setSummary(getCompressSummary((String) newValue));
            return true;
        }
        return false;
    }

    /**
     * Maps the four known values to summary strings; any other value, including null, gives an
     * empty summary.
     */
    private String getCompressSummary(String value) {
        if ("LOW".equals(value)) {
            return getString(R.string.pr_summary_photo_quality_max);
        } else if ("NORMAL".equals(value)) {
            return getString(R.string.pr_summary_photo_quality_middle);
        } else if ("HIGH".equals(value)) {
            return getString(R.string.pr_summary_photo_quality_min);
        } else if ("NONE".equals(value)) {
            return getString(R.string.pr_summary_photo_quality_max_max);
        }
        return "";
    }
}
