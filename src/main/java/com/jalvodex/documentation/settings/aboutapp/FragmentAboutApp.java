/*
 * Shows the about screen: the installed version name and three buttons. One writes to developer
 * support with the zipped log attached, one opens a store page in a viewer app, and one asks
 * UpdateService to check for updates. Each action is independent and runs from its own click
 * listener.
 */
package com.jalvodex.documentation.settings.aboutapp;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.jalvodex.btsphotolibrary.utils.FileUtils;
import com.jalvodex.documentation.R;
import com.jalvodex.documentation.databinding.FragmentAboutAppBinding;
import com.jalvodex.documentation.update.UpdateService;
import com.jalvodex.logger.Logger;

import java.io.File;

public class FragmentAboutApp extends Fragment {

   @Nullable
   @Override
   public View onCreateView(@NonNull LayoutInflater inflater,
                            @Nullable ViewGroup container,
                            @Nullable Bundle savedInstanceState) {
      FragmentAboutAppBinding binding = FragmentAboutAppBinding.inflate(inflater);
      PackageInfo pinfo;
      try {
         // Reads the versionName of this app's own package; if the lookup fails, the version text
         // keeps its layout value.
         pinfo = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0);
         binding.tvAppVer.setText(getString(R.string.app_version, pinfo.versionName));
      }
      catch (PackageManager.NameNotFoundException e) {
      }
      binding.mailDevelopers.setOnClickListener(view -> sendEmail());
      binding.showBtsApps.setOnClickListener(view -> openPlayMarket());
      binding.checkUpdates.setOnClickListener(view -> checkUpdate());

      return binding.getRoot();
   }

   private void sendEmail() {
      try {
         // The device model, a fixed app version and the SDK level form the message body.
         final String deviceId = "BTS Documentation Device: " + Build.MODEL
            + "// App : 3.0.3// SDK: " + Build.VERSION.SDK_INT;

         final Intent intent = new Intent(Intent.ACTION_SEND);
         intent.putExtra(Intent.EXTRA_SUBJECT, "BTS Documentation log");

         File zipFile = Logger.getZippedLogFile();
         // The log is attached only when a zipped file exists. It is shared through FileProvider
         // with a read grant so the mail app can open the content URI.
         if (zipFile != null && zipFile.exists()) {
            intent.putExtra(Intent.EXTRA_STREAM,
               FileProvider.getUriForFile(requireContext(), FileUtils.getFileProviderAuthority(), zipFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         }
         intent.putExtra(Intent.EXTRA_TEXT, deviceId);
         // ACTION_SEND carries the attachment; the ACTION_SENDTO selector with a mailto: URI limits
         // the choice to email apps.
         intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
         intent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example")));
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         startActivity(intent);
      }
      catch (Exception e) {
         // Any failure here, such as no matching app or getUriForFile rejecting the file path, is
         // logged instead of crashing the screen.
         Logger.e("Logger", e);
      }
   }

   private void openPlayMarket() {
      try {
         // If no app can handle the URI, the failure is swallowed without feedback to the user.
         final Intent launchIntent =
            new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
         startActivity(launchIntent);
      }
      catch (Exception e) {
      }
   }

   private void checkUpdate() {
      Intent intent = new Intent(requireContext(), UpdateService.class);
      // The action tells UpdateService which check to run. The service is started with the
      // fragment's context, so the fragment must still be attached.
      intent.setAction(UpdateService.ACTION_CHECK_UPDATE_WITH_MESSAGE);
      requireContext().startService(intent);
   }
}
