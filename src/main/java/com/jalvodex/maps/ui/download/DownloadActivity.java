/*
 * Hosts DownloadFragment inside the mainFragment container of layout_statistic.
 */
package com.jalvodex.maps.ui.download;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvodex.maps.R;

public class DownloadActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_statistic);
        // This runs on every onCreate, so a new fragment replaces any restored one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.mainFragment, DownloadFragment.newInstance(null))
                .commit();
    }
}
