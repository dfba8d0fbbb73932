package com.jalvodex.message.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvodex.btsphotolibrary.CameraDefaultActivity;
import com.jalvodex.btsphotolibrary.FileInfo;
import com.jalvodex.btsphotolibrary.utils.FileUtils;
import com.jalvodex.message.databinding.ActivityNewPhotosBinding;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.db.entity.File;
import com.jalvodex.message.ui.adapter.AttachmentAdapter;

import java.util.ArrayList;

/**
 * Takes photos one after another through the photo library's camera screen, lists them, and sends
 * them together as one message to the office.
 */
public class ActivityNewPhotos extends BaseAppActivity {

    private static final String KEY_PHOTOS = "key_photos";
    private AttachmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityNewPhotosBinding binding = ActivityNewPhotosBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // A photo taken off the list is not sent, so its file goes too.
        adapter = new AttachmentAdapter(file -> FileUtils.deleteFile(file.getPath()));
        binding.rvPhotos.setAdapter(adapter);
        if (savedInstanceState != null) {
            for (String path : savedInstanceState.getStringArrayList(KEY_PHOTOS)) {
                adapter.addFile(new File(null, path));
            }
        }

        binding.newPhoto.setOnClickListener(v -> startActivityForResult(
                new Intent(this, CameraDefaultActivity.class), CameraDefaultActivity.REQUEST_CODE_NEW_PHOTO));
        binding.send.setOnClickListener(v -> send());
        binding.cancel.setOnClickListener(v -> finish());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CameraDefaultActivity.REQUEST_CODE_NEW_PHOTO && resultCode == RESULT_OK && data != null) {
            FileInfo fileInfo = data.getParcelableExtra(CameraDefaultActivity.KEY_CAPTURED_IMAGE);
            if (fileInfo != null) {
                adapter.addFile(new File(null, fileInfo.getImagePath()));
            }
        }
    }

    /**
     * One message with all the photos; the repository stores it and uploads it. Without photos
     * the repository stores nothing.
     */
    private void send() {
        DataRepository.getInstance(this).newMessageToAdmin("", new ArrayList<>(adapter.getFiles()), null, null);
        finish();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<String> paths = new ArrayList<>();
        for (File file : adapter.getFiles()) {
            paths.add(file.getPath());
        }
        outState.putStringArrayList(KEY_PHOTOS, paths);
    }
}
