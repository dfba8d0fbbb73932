/*
 * Downloads a map file through the system DownloadManager on a background worker thread and
 * records the download state in map preferences. Callers start it with an intent carrying the
 * source address, file name, subfolder and a Wi-Fi-only flag under the key constants;
 * onHandleIntent reads them and hands them to startDownload. The static path helpers build local
 * file locations under the app's external files directory, matching the destination startDownload
 * gives the DownloadManager when path is MAP_PATH. If startDownload throws
 * IllegalArgumentException, the stored download status is reset to false and a toast is posted to
 * the main thread.
 */
package com.jalvodex.maps.services.download;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.jalvodex.maps.R;
import com.jalvodex.maps.utils.PreferenceUtilMap;
import com.jalvodex.message.util.ServerSetting;

import java.io.File;

public class DownloadFileService extends IntentService {
    public static final String ADDRESS_KEY = "address";
    public static final String FILE_KEY = "file";
    public static final String PATH_KEY = "path";
    public static final String USE_ONLY_WIFI_KEY = "use_only_wifi";

    public static final String EURASIA_URL = "https://maps-storage.example/android_maplib_maps/eurasia.sqlite";
    public static final String EURASIA_FILE = "eurasia.sqlite";
    public static final String BELARUS_URL = "https://maps-storage.example/android_maplib_maps/belarus.map";
    public static final String BELARUS_FILE = "belarus.map";
    public static final String MAP_PATH="osmdroid";

    /**
     * Created during construction, which happens on the main thread, so it posts to the main
     * looper; onHandleIntent runs on a worker thread and uses it to show the toast there.
     */
    private final Handler mHandler = new Handler();

    public static File getExternalDirectory(Context context) {
        return context.getExternalFilesDir(null);
    }

    /**
     * Example: with the external files root R this gives R/osmdroid/eurasia.sqlite, the same place
     * startDownload writes when given path MAP_PATH and file EURASIA_FILE.
     */
    public static String getEurasiaPath(Context context) {
        return getExternalDirectory(context) + File.separator + MAP_PATH + File.separator + EURASIA_FILE;
    }

    public static String getBelarusPath(Context context) {
        return getExternalDirectory(context) + File.separator + MAP_PATH + File.separator + BELARUS_FILE;
    }

    public DownloadFileService() {
        super("DownloadFileService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String address = intent.getStringExtra(ADDRESS_KEY);
        String file = intent.getStringExtra(FILE_KEY);
        String path = intent.getStringExtra(PATH_KEY);
        // Defaults to true, so an intent without this extra restricts the download to Wi-Fi.
        boolean useOnlyWifi = intent.getBooleanExtra(USE_ONLY_WIFI_KEY, true);
        try {
            startDownload(path, file, address, useOnlyWifi);
        } catch (IllegalArgumentException e) {
            // The stored download flag goes back to false, and no download ID is saved.
            PreferenceUtilMap.setMapDownloadStatus(this, false);
            mHandler.post(() -> Toast.makeText(this, R.string.toast_downloadmanager_disabled, Toast.LENGTH_SHORT).show());
        }
    }

    private void startDownload(String path, String fileToDownload, String address, boolean useOnlyWifi) {


        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

        // mapDir is only used to find a previous copy; the DownloadManager destination is built
        // separately from the same path and file name.
        File mapDir = new File(getApplicationContext().getExternalFilesDir(null) + File.separator + path);

        // удаляем старый файл, если он есть
        File oldFile = new File(mapDir, fileToDownload);
        if (oldFile.exists()) {
            if (oldFile.delete()) Toast.makeText(this, "Удалено", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, "Файл не существует", Toast.LENGTH_SHORT).show();
        }
        // Without a connected active network nothing is enqueued and the stored status and ID are
        // left as they were.
        if (netInfo != null && netInfo.isConnected()) {
            // The address is passed through ServerSetting.apply before it becomes the download
            // URI.
            Uri downloadUri = Uri.parse(ServerSetting.apply(address));
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            //Restrict the types of networks over which this download may proceed.
            int downloadType;
            //set whether this download over roaming connection
            request.setAllowedOverRoaming(false);
            //set title for the notification bar
            request.setTitle(fileToDownload);
            //set description for the notification bar
            request.setDescription(getString(R.string.string_downloading));
            // When false, no network type restriction is set, so any network DownloadManager
            // allows may be used; roaming stays excluded by the call above.
            if (useOnlyWifi) {
                downloadType = DownloadManager.Request.NETWORK_WIFI;
                request.setAllowedNetworkTypes(downloadType);
            }
            request.setDestinationInExternalFilesDir(getApplicationContext(), path, fileToDownload);
            // The ID returned by enqueue is stored so the download can later be looked up in
            // DownloadManager.
            long downloadId = downloadManager.enqueue(request);
            PreferenceUtilMap.setMapDownloadStatus(this, true);
            PreferenceUtilMap.setMapDownloadId(this, downloadId);
        } else {
            Toast.makeText(this, R.string.string_network_off, Toast.LENGTH_SHORT).show();
        }
    }
}
