/*
 * Shows a captured photo for review before it is saved. On first view it starts a
 * CompressImageTask on the shared thread pool, writing a compressed copy, with an optional date
 * watermark, into the temp directory while the save button is disabled and a progress bar shows.
 * When the task calls back through onBitmapCompress, fileInfo is pointed at the new file, the
 * preview and size label refresh, and in the non-interactive mode the result goes straight to the
 * host. The host activity receives savePhoto after the typed name passes validation, or
 * cancelPhoto from the toolbar's home button.
 */
package com.jalvodex.btsphotolibrary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jalvodex.btsphotolibrary.settings.ActivitySettingsPhoto;
import com.jalvodex.btsphotolibrary.utils.CompressionType;
import com.jalvodex.btsphotolibrary.utils.FileHelper;
import com.jalvodex.btsphotolibrary.utils.FileUtils;
import com.jalvodex.btsphotolibrary.utils.PreferenceUtilPhoto;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SavePhotoFragment extends Fragment implements View.OnClickListener,
        CompressImageTask.OnBitmapCompressedListener {

    /**
     * Key used both for the creation arguments and for the saved-state bundle, so onCreate can
     * read fileInfo from either.
     */
    private static final String EXTRA_FILE_INFO = "extra_file_info";
    public static final String EXTRA_IS_WITHOUT_USER_INTERACTION = "extra_is_without_user_interaction";

    private EditText etFileName;
    private ImageButton ibSave;
    private ImageView ivMessageImage;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private TextView tvFileSize;

    private FileInfo fileInfo;
    private SaveImageListener saveImageListener;
    /**
     * When true, the save button is hidden and returnImage runs by itself as soon as compression
     * finishes.
     */
    private boolean isWithoutUserInteraction;
    /**
     * Non-null once compression has started in this instance; onViewCreated checks it to avoid
     * starting twice, rotateImage waits for it to finish, and onDestroy cancels it.
     */
    private CompressImageTask compressImageTask;

    /**
     * Watermark text format: two-digit day, month, four-digit year, then 24-hour hours and
     * minutes.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    DecimalFormat df = new DecimalFormat("#.###");

    /**
     * Values go into the arguments bundle so they survive the fragment being recreated by the
     * framework.
     */
    public static SavePhotoFragment newInstance(FileInfo fileInfo, boolean isWithoutUserInteraction) {
        SavePhotoFragment fragment = new SavePhotoFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FILE_INFO, fileInfo);
        args.putBoolean(EXTRA_IS_WITHOUT_USER_INTERACTION, isWithoutUserInteraction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SaveImageListener, otherwise this cast throws
        // ClassCastException on attach.
        saveImageListener = (SaveImageListener) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new Geocoder(getContext(), Locale.getDefault());

        // Saved state wins over the arguments because fileInfo's path may already point at the
        // compressed file; if neither bundle holds fileInfo it stays null.
        if (savedInstanceState != null) {
            fileInfo = savedInstanceState.getParcelable(EXTRA_FILE_INFO);
            isWithoutUserInteraction = savedInstanceState.getBoolean(EXTRA_IS_WITHOUT_USER_INTERACTION);
        } else if(getArguments() != null && getArguments().getParcelable(EXTRA_FILE_INFO) != null){
            fileInfo = getArguments().getParcelable(EXTRA_FILE_INFO);
            isWithoutUserInteraction = getArguments().getBoolean(EXTRA_IS_WITHOUT_USER_INTERACTION);
        }

        // Without this flag the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks arriving after detach are dropped; returnImage and the home-button
        // branch both check for null.
        saveImageListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the worker thread if compression is still running when the
        // fragment goes away.
        if (compressImageTask != null) {
            compressImageTask.cancel(true);
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_save_photo, null);
        toolbar = view.findViewById(R.id.toolbar);
        // The location label sits inside the toolbar layout, so it is looked up there; its clicks
        // are routed to onClick like the save button's.
        TextView tvLocation = toolbar.findViewById(R.id.tvLocation);
        tvLocation.setOnClickListener(this);

        etFileName = view.findViewById(R.id.etFileName);
        tvFileSize = view.findViewById(R.id.tvFileSize);

        ivMessageImage = view.findViewById(R.id.ivMessageImage);
        progressBar = view.findViewById(R.id.progressBar);
        ibSave = view.findViewById(R.id.ibSaveImage);
        ibSave.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etFileName.setText(FileUtils.getFileName(fileInfo.getName()));
        updateImageView();
        // Compression starts only once per fragment instance and only when there is a non-empty
        // source path to read.
        if(compressImageTask == null && fileInfo != null && fileInfo.getImagePath() != null && !fileInfo.getImagePath().isEmpty()) {
            lockInterface(true);
            CompressionType compressionType = CompressionType.getByName(PreferenceUtilPhoto.getCompressQuality(getContext()));
            // The output file is placed in the temp directory, with its name built by FileHelper
            // from the photo name mask.
            compressImageTask = new CompressImageTask(fileInfo.getImagePath(), this, compressionType
                    , getWatermark()
                    , FileHelper.getFileNameInTarget(new File(FileUtils.getTmpFilePath(requireContext())), FileHelper.photoNameMaskWEBP, "").getPath());
            // THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing behind other
            // AsyncTasks on the default serial executor.
            compressImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns the current time formatted by sdf when the watermark setting is on, and null when it
     * is off or the fragment has no context.
     */
    private String getWatermark() {
        if(getContext() == null) {
            return null;
        }

        if(PreferenceUtilPhoto.isWatermarkOn(getActivity())) {
            return sdf.format(new Date());
        } else {
            return null;
        }
    }

    /**
     * Enables or disables the save button and shows or hides the progress bar; in the
     * non-interactive mode the button stays hidden either way.
     */
    private void lockInterface(boolean isLocked) {
        if(isLocked) {
            progressBar.setVisibility(View.VISIBLE);
            ibSave.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            ibSave.setEnabled(true);
        }

        if(isWithoutUserInteraction) {
            ibSave.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBitmapCompress(String imagePath) {
        if(imagePath == null) {
            Toast.makeText(getActivity(), R.string.toast_cant_open_file, Toast.LENGTH_SHORT).show();
            return;
        }

        // The previous image is deleted only when it lies under the app's own file directory, so
        // files elsewhere are kept.
        if(fileInfo.getImagePath().contains(FileUtils.getFilePath(requireContext()))) {
            FileUtils.deleteFile(fileInfo.getImagePath());
        }
        fileInfo.setPath(imagePath);
        updateImageView();
        tvFileSize.setText("Размер: " + FileUtils.getFormattedSizeOfFile(new File(fileInfo.getImagePath())));
        lockInterface(false);
        if(isWithoutUserInteraction) {
            returnImage();
        }
    }

    private void updateImageView() {
        if(getContext() == null) {
            return;
        }
        // Memory and disk caching are off because rotateImage overwrites the same path; a cached
        // bitmap would otherwise hide the new contents.
        Glide.with(getContext())
                .load(fileInfo.getImagePath())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(ivMessageImage);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The toolbar becomes the action bar with no title and a clear icon as the up button; that
        // button's click reaches onOptionsItemSelected as android.R.id.home.
        super.onActivityCreated(savedInstanceState);
        ((SavePhotoActivity) getActivity()).setSupportActionBar(toolbar);
        ((SavePhotoActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((SavePhotoActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((SavePhotoActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((SavePhotoActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear);

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores fileInfo with any path set by compression, so a recreated fragment shows the
        // compressed file.
        outState.putParcelable(EXTRA_FILE_INFO, fileInfo);
        outState.putBoolean(EXTRA_IS_WITHOUT_USER_INTERACTION, isWithoutUserInteraction);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Picks one of two menu resources depending on the isPrimum preference.
        if (PreferenceUtilPhoto.isPrimum(getContext())) {
            inflater.inflate(R.menu.menu_save_photo_primum, menu);
        } else {
            inflater.inflate(R.menu.menu_save_photo, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Each branch falls through to the superclass call, so the return value is whatever the
        // superclass reports.
        if (item.getItemId() == R.id.action_settings) {
            openSettings();
        } else if (item.getItemId() == R.id.action_rotate_right) {
            rotateImage();
        } else if (item.getItemId() == android.R.id.home) {
            if (saveImageListener != null) {
                saveImageListener.cancelPhoto(fileInfo);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void rotateImage() {
        // Not while compression still reads the file.
        if(fileInfo == null || (compressImageTask != null && compressImageTask.getStatus() != AsyncTask.Status.FINISHED)) return;

        // Decodes the whole image into memory; null means the file could not be read as an image.
        Bitmap bm = BitmapFactory.decodeFile(fileInfo.getImagePath());
        if(bm == null) {
            Toast.makeText(getActivity(), R.string.toast_cant_open_file, Toast.LENGTH_SHORT).show();
            return;
        }
        Matrix matrix = new Matrix();

        matrix.postRotate(90);
        // A 90-degree turn swaps the dimensions, e.g. a 4000x3000 bitmap becomes 3000x4000; true
        // enables filtering while resampling.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                matrix, true);

        try {
            // Overwrites the same path as JPEG at quality 100; write errors are only printed, and
            // the preview is still refreshed.
            FileOutputStream out = new FileOutputStream(fileInfo.getImagePath());
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        updateImageView();
    }

    @Override
    public void onClick(@NonNull View v) {
        if (v.getId() == R.id.ibSaveImage) {
            returnImage();
        }
    }

    private void openSettings() {
        Intent intent = new Intent(getContext(), ActivitySettingsPhoto.class);
        startActivity(intent);
    }

    /**
     * Nothing is sent when the name is rejected or the host has detached; otherwise the typed name
     * is stored in fileInfo before the host gets it.
     */
    private void returnImage() {
        if (checkInputName(etFileName.getText().toString()) && saveImageListener != null) {
            fileInfo.setName(etFileName.getText().toString());
            saveImageListener.savePhoto(fileInfo);
        }
    }

    /**
     * An empty name is rejected first; otherwise the regex allows only Cyrillic and Latin letters,
     * digits, underscore, space, '=', '+' and '-', so "photo 1" passes and "photo.jpg" fails on
     * the dot.
     */
    private boolean checkInputName(String name) {
        if (name.isEmpty()) {
            Toast.makeText(getActivity(), "Имя файла не может быть пустым", Toast.LENGTH_SHORT).show();
            return false;
        }
        String regex = "^[а-яА-Яa-zA-Z0-9_ =\\+\\-]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(name);
        if (!matcher.matches()) {
            Toast.makeText(getActivity(), "Недопустимое имя файла. Возможные символы: буквы латинского алфавита и кириллицы, цифры, пробел, символы - + _ =", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * The host activity implements this: savePhoto gets the named, compressed file and cancelPhoto
     * gets the current fileInfo when the user leaves with the up button.
     */
    public interface SaveImageListener {
        void savePhoto(FileInfo fileInfo);

        void cancelPhoto(FileInfo fileInfo);
    }
}
