/*
 * Checks for a newer app version: each intent compares the installed versionName with the version
 * string from the server and posts an update notification when the server's is newer. An intent
 * with ACTION_CHECK_UPDATE_WITH_MESSAGE runs the check even without an active network and asks the
 * notification to show update info. Any other intent runs the check only when the network is
 * active. The static loadString is also used by UpdateActivity.
 */
package com.jalvodex.documentation.update;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.jalvodex.documentation.notification.NotificationUtil;
import com.jalvodex.logger.Logger;
import com.jalvodex.message.repository.prefs.AccountUtils;
import com.jalvodex.message.util.ConnectionUtils;
import com.jalvodex.message.util.ServerSetting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UpdateService extends IntentService {

    private static final String TAG = "UpdateService";
    /**
     * Set at the start of each onHandleIntent, before checkUpdates reads it; IntentService handles
     * intents one at a time, so each check sees its own value.
     */
    private boolean showUpdateInfo = false;
    public static final String ACTION_CHECK_UPDATE_WITH_MESSAGE = "check_with_message";

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals(ACTION_CHECK_UPDATE_WITH_MESSAGE)) {
            showUpdateInfo = true;
            checkUpdates();
        } else {
            showUpdateInfo = false;
            if (ConnectionUtils.isNetworkActive(this)) {
                checkUpdates();
            }
        }
    }

    private void checkUpdates() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String installedVer = packageInfo.versionName;
            String lastVer = loadString(getLastVerUrl());
            // An empty string, which loadString returns on a non-200 response, means no version is
            // known, so nothing is posted.
            if (lastVer.isEmpty()) return;

            if (compareVersions(installedVer, lastVer))
                NotificationUtil.sendUpdateNotification(this, lastVer, showUpdateInfo);
        } catch (Exception e) {
            // Every failure, including a version part that is not a number, is only logged.
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * return true if second version is newer than first
     */
    private boolean compareVersions(String installed, String latest) {
        String[] latestParts = latest.split("\\.");
        String[] installedParts = installed.split("\\.");
        // Parts are compared as integers from left to right, and the first difference decides:
        // installed 1.4.2 against latest 1.10.0 gives 1=1, then 10>4, so true. The loop runs over
        // the installed parts, so latest needs at least as many, and equal versions return false.
        for (int i = 0; i < installedParts.length; i++) {
            if (Integer.parseInt(latestParts[i]) > Integer.parseInt(installedParts[i])) {
                return true;
            } else if (Integer.parseInt(latestParts[i]) < Integer.parseInt(installedParts[i])) {
                return false;
            }
        }
        return false;
    }

    public static String loadString(String strUrl) throws IOException {
        URL url = new URL(ServerSetting.apply(strUrl));
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);
        urlConnection.connect();
        // A non-200 status returns an empty string without reading the body; connection errors
        // still throw IOException to the caller.
        if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
        InputStreamReader ir = new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8);
        BufferedReader reader = new BufferedReader(ir);
        StringBuilder result = new StringBuilder();
        char[] buff = new char[1];
        // Reads the body as UTF-8, one character at a time, until end of stream, and returns all
        // of it, including any trailing newline.
        while ((reader.read(buff)) >= 0) {
            result.append(buff);
        }
        return result.toString();
    }

    private String getLastVerUrl() {
        return "https://203.0.113.10/info/get_apk_info.php?type=last_ver&app_code=doc&token=" + AccountUtils.getToken(this);
    }
}
