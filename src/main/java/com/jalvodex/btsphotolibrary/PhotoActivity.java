/*
 * Shows one image file full screen in a zoomable PhotoView, with menu actions to save it to the
 * gallery or share it. The caller builds the intent with newInstance, which puts the file path
 * into an extra. The same path is then used for loading and for both menu actions.
 */
package com.jalvodex.btsphotolibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvodex.btsphotolibrary.utils.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;

public class PhotoActivity extends AppCompatActivity {

    private static final String KEY_FILE_PATH = "key_file_path";
    private String filePath;

    /**
     * Builds the launch intent; the path given here is the only input the activity reads.
     */
    public static Intent newInstance(Context context, String filePath) {
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra(KEY_FILE_PATH, filePath);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        filePath = getIntent().getStringExtra(KEY_FILE_PATH);
        PhotoView imageView = findViewById(R.id.imageView);
        // Lets the user zoom in up to ten times.
        imageView.setMaximumScale(10);
        // Memory and disk caches are both off and no transformation is applied, so the file is
        // decoded fresh at its own size each time, even if it changed at the same path.
        Glide.with(this).load(filePath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontTransform().into(imageView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_show_photo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.save_to_gallery) {
            FileUtils.saveFileToGallery(this, filePath);
            return true;
        } else if (id == R.id.share) {
            FileUtils.shareFile(this, filePath);
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
