package com.jalvodex.message.ui.activity;

import android.os.Bundle;

import com.jalvodex.message.ui.fragment.InfoMessageFragment;

/**
 * The info-message board on its own screen, without the drawer (opened from the short menu).
 */
public class InfoMessageActivity extends BaseAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment manager restores the fragment after recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, InfoMessageFragment.newInstance()).commit();
        }
    }
}
