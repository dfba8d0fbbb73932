/*
 * Settings screen for offline maps with two download entries, one per region, that opens a
 * download dialog only when that map file is not already on the device. Both preferences share
 * onPreferenceClick, which dispatches by comparing the clicked key with string resources. The
 * target path comes from DownloadFileService, and only its file name is handed to the dialog.
 */
package com.jalvodex.maps.ui.settings;

import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.jalvodex.maps.R;
import com.jalvodex.maps.services.download.DownloadFileService;
import com.jalvodex.maps.ui.map.MapsForgeFragment;
import com.jalvodex.maps.ui.map.OsmdroidOfflineFragment;

import java.io.File;

public class FragmentSettingsMap extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {



    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_map);

        // Both keys must be declared in settings_map, because the result of findPreference is used
        // directly.
        findPreference(getString(R.string.pr_download_map_eurasia)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.pr_download_map_belarus)).setOnPreferenceClickListener(this);

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        // Returns true for the two handled keys so the click counts as consumed. Any other key
        // returns false.
        if (key.equals(getString(R.string.pr_download_map_eurasia))){
            downloadEurasia();
        } else if (key.equals(getString(R.string.pr_download_map_belarus))){
            downloadBelarus();
        } else return false;
        return true;
    }

    private void downloadEurasia(){
        File eurasia = new File(DownloadFileService.getEurasiaPath(getContext()));
        // Only existence is checked, so any file at this path blocks a new download and shows a
        // long toast.
        if (eurasia.exists()){

            Toast.makeText(getContext(), getString(R.string.map_file_already_exist),
                    Toast.LENGTH_LONG).show();
            return;
        } else {
            // Eurasia uses the osmdroid fragment's dialog, while Belarus below uses the Mapsforge
            // one.
            OsmdroidOfflineFragment.showDownloadMapDialog(getContext(), eurasia.getName());
        }


    }

    private void downloadBelarus(){


        File belarus = new File(DownloadFileService.getBelarusPath(getContext()));
        if (belarus.exists()){

            Toast.makeText(getContext(), getString(R.string.map_file_already_exist),
                    Toast.LENGTH_LONG).show();
            return;
        } else {
            // getName passes only the last path segment, not the full path.
            MapsForgeFragment.showDownloadMapDialog(getContext(), belarus.getName());
        }

    }

}
