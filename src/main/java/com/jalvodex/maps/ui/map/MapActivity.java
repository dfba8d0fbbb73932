package com.jalvodex.maps.ui.map;

import android.os.Bundle;

import com.jalvodex.maps.R;

/**
 * Экран карты. Тема приходит в "theme_extra" и запоминается для экрана поиска.
 */
public class MapActivity extends MapBaseActivity {

    public static final String THEME_EXTRA = "theme_extra";
    public static final String FILE_PATH_EXTRA = "file_path_extra";

    public static int mainTheme = R.style.Theme_MyApp_NoActionBar_TranslucentStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mainTheme = getIntent().getIntExtra(THEME_EXTRA, mainTheme);
        setTheme(mainTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void mapCreated() {
    }
}
