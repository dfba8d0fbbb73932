/*
 * Screen that shows the newest app version and its change notes and, on request, downloads that
 * version's APK and hands it to the system installer. A background thread loads the latest version
 * string and then the notes for it; the download asks for whatever appVer holds at that moment,
 * which is empty until that thread sets it. UpdateTask streams the file into app-private storage,
 * reports percentage progress and checks the archive's package name and signatures against the
 * installed app. Unless cancelled, the task ends by calling done(), which finishes the activity.
 */
package com.jalvodex.documentation.update;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.jalvodex.btsphotolibrary.utils.FileUtils;
import com.jalvodex.documentation.R;
import com.jalvodex.documentation.databinding.ActivityUpdateBinding;
import com.jalvodex.logger.Logger;
import com.jalvodex.message.repository.prefs.AccountUtils;
import com.jalvodex.message.util.ServerSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateActivity extends AppCompatActivity implements TaskCallBack {

    public static final String KEY_APP_VER = "app_ver_key";

    private static final String KEY_APP_INFO = "app_info_key";
    private static final String TAG = "UpdateActivity";
    /**
     * Static, so it outlives a recreated activity: after a failed load, the next onCreate fetches
     * again even when saved state exists.
     */
    private static boolean appInfoLoadError = false;

    private UpdateTask update = null;
    private String appInfo;
    private String appVer = "";
    ActivityUpdateBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityUpdateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.update.setText(R.string.string_update);
        binding.update.setOnClickListener(v -> {
            try {
                binding.update.setText(R.string.string_cancel);
                // The start listener is replaced, so a second tap on the same button, now labelled
                // cancel, stops the download and closes the screen.
                binding.update.setOnClickListener(v1 ->
                {
                    if (update != null || !update.isCancelled()) {
                        update.cancel(true);
                        finish();
                    }
                });
                binding.updateProgress.setProgress(0);
                update = new UpdateTask(this);
                update.execute();
                // The device-info-sent flag is cleared as soon as the download starts, before its
                // outcome is known.
                AccountUtils.setIsDeviceInfoSend(UpdateActivity.this, false);
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
        });

        // After a recreation the notes and version come back from the saved Bundle instead of the
        // network; only the notes are put back into a view here.
        if (savedInstanceState != null) {
            appInfo = savedInstanceState.getString(KEY_APP_INFO);
            appVer = savedInstanceState.getString(KEY_APP_VER);
            if (appInfo != null)
                binding.txtChanges.setText(appInfo);
        }
        if (savedInstanceState == null || appInfoLoadError) {
            // The two requests are chained because the notes URL needs the version from the first.
            // loadString returns an empty string on a non-200 response, so an empty version can
            // still reach the second request.
            new Thread() {
                public void run() {
                    try {
                        appVer = UpdateService.loadString(getLastVerUrl());
                        appInfo = UpdateService.loadString(getAppInfoUrl(appVer));
                        appInfoLoadError = false;
                    } catch (IOException e) {
                        appInfoLoadError = true;
                        Logger.e(TAG, e.getMessage());
                    }
                    runOnUiThread(() -> {
                        // Views are changed only on the UI thread; a null appInfo, as after an
                        // IOException on a first load, leaves both views unchanged.
                        if (appInfo == null) return;
                        binding.tvAppVer.setText(getString(R.string.new_app_version, appVer));
                        binding.txtChanges.setText(appInfo);
                    });
                }
            }.start();
        }

        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen cancels a running download; the task notices isCancelled() after its
        // current chunk and returns false.
        if (update != null && !update.isCancelled()) update.cancel(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_APP_INFO, appInfo);
        outState.putString(KEY_APP_VER, appVer);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void done() {
        finish();
    }

    private String getAppInfoUrl(String ver) {
        return "http://203.0.113.10/info/get_apk_info.php?type=vrp_info&app_code=doc&ver=" + ver;
    }

    private String getApkUrl(String ver) {
        return "http://203.0.113.10/info/get_apk_info.php?type=apk_file&app_code=doc&ver=" + ver;
    }

    private String getLastVerUrl() {
        return "https://203.0.113.10/info/get_apk_info.php?type=last_ver&app_code=doc&token=" + AccountUtils.getToken(this);
    }

    /**
     * Accepts the file only if the system can parse it as a package whose name equals this app's
     * and whose signature array is non-empty and equal, element by element and in order, to the
     * installed app's. A parse failure or a failed lookup yields false.
     */
    private boolean matchesInstalledApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) return false;
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private class UpdateTask extends AsyncTask<Void, Integer, Boolean> {
        private final TaskCallBack taskCallBack;

        public UpdateTask(TaskCallBack taskCallBack) {
            this.taskCallBack = taskCallBack;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            FileOutputStream outputStream;
            InputStream input;
            try {
                URL url = new URL(ServerSetting.apply(getApkUrl(appVer)));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(true);
                urlConnection.connect();
                int fileLength = urlConnection.getContentLength();
                // getContentLength reports -1 when the size is unknown; an unknown or zero size
                // fails the download, since the progress percentage needs it.
                if (fileLength <= 0) return false;

                // openFileOutput writes into getFilesDir(), which is why the later steps rebuild
                // the path from getFilesDir() and the same file name.
                outputStream = openFileOutput("BTSDocumentation.apk", MODE_PRIVATE);
                input = urlConnection.getInputStream();
                byte[] buffer = new byte[1024];
                int count;
                int total = 0;
                while ((count = input.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                    total += count;
                    // The product is taken in long so large files do not overflow int: at
                    // 30,000,000 bytes, total*100 is 3,000,000,000, beyond Integer.MAX_VALUE. For
                    // a fileLength of 2048, the first 1024-byte chunk publishes 50.
                    publishProgress((int) (total * 100L / fileLength));
                    // Cancellation is checked once per chunk; the partial file stays on disk and
                    // the task returns false.
                    if (isCancelled()) {
                        outputStream.close();
                        input.close();
                        return false;
                    }
                }
                outputStream.close();
                input.close();

                File apk = new File(getFilesDir(), "BTSDocumentation.apk");
                if (!matchesInstalledApp(apk)) {
                    apk.delete();
                    return false;
                }
            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            binding.updateProgress.setProgress(progress[0]);
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (result != null && result) {
                File file = new File(getFilesDir() + "/BTSDocumentation.apk");
                Intent installIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    Uri apkUri = FileProvider.getUriForFile(UpdateActivity.this, FileUtils.getFileProviderAuthority(), file);
                    installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    installIntent.setData(apkUri);
                    installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(installIntent);
                } else {

                    Uri apkUri = Uri.fromFile(file);
                    installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(installIntent);
                }
            } else {
                // On failure the bar is filled and a toast is shown; a cancelled task never
                // reaches this method, because AsyncTask calls onCancelled instead.
                binding.updateProgress.setProgress(100);
                Toast.makeText(getApplicationContext(), getString(R.string.toast_update_error), Toast.LENGTH_LONG).show();
            }
            // Either outcome finishes the activity through the callback, including right after the
            // installer is started.
            taskCallBack.done();
        }
    }
}
