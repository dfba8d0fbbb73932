/*
 * Shows the photo settings fragment straight in the window's content view, with no layout of its
 * own, and makes the action bar's up arrow act as back.
 */
package com.jalvodex.btsphotolibrary.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts FragmentSettingsPhoto: compression and watermark of new photos.
 */
public class ActivitySettingsPhoto extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment manager restores the fragment after recreation.
        if (savedInstanceState == null) {
            // Runs only on first creation. Adding it again after a configuration change would
            // stack a second fragment over the restored one.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new FragmentSettingsPhoto()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up does the same as back, so it closes this screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
