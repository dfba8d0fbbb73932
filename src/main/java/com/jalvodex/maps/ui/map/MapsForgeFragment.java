/*
 * Shows an offline mapsforge map from a file at a fixed download path, wrapped in an empty layout
 * that holds only the layout until the map view is added. The fragment creates a
 * MapsForgeViewManager in onCreateView and passes it, in onActivityCreated, to the parent fragment
 * or, if there is none, to the activity. When the map file is missing it offers a download dialog
 * unless a download is marked as running. When the file cannot be read it deletes the file and
 * offers the download again. isFileAdded keeps the map view from being added twice, and
 * isMapFileUpdated stops further file handling once a read has failed.
 */
package com.jalvodex.maps.ui.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalvodex.maps.R;
import com.jalvodex.maps.services.download.DownloadFileService;
import com.jalvodex.maps.ui.map.mapviewmanager.IMapViewManager;
import com.jalvodex.maps.ui.map.mapviewmanager.MapsForgeViewManager;
import com.jalvodex.maps.ui.view.mapsforge.MyMapView;
import com.jalvodex.maps.utils.PreferenceUtilMap;

import java.io.File;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.reader.header.MapFileException;

public class MapsForgeFragment extends Fragment implements IMapFragment{

    private MapViewCallBack mMapViewCallBack;
    private RelativeLayout emptyLayout;
    private boolean isFileAdded = false;
    private File file;
    private IMapViewManager mMapViewManager;
    private boolean isMapFileUpdated = false;

    public MapsForgeFragment() {
    }

    public static MapsForgeFragment newInstance() {
        return new MapsForgeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The map file path is needed by onCreateView and handleFileAvailability, which both run
        // after onCreate.
        file = new File(DownloadFileService.getBelarusPath(getContext()));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is cast to MapViewCallBack, so a parent fragment or activity that does not
        // implement it causes a ClassCastException here.
        mMapViewCallBack = (MapViewCallBack) getParentFragment();
        if(mMapViewCallBack == null){
            mMapViewCallBack = (MapViewCallBack) getActivity();
        }
        // The graphic factory is set up here, and onAttach runs before onCreateView builds the map
        // view.
        AndroidGraphicFactory.createInstance(activity.getApplication());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        MyMapView mapView = new MyMapView(getActivity());
        mapView.setClickable(false);
        mapView.setBuiltInZoomControls(false);
        emptyLayout = (RelativeLayout) inflater.inflate(R.layout.empty_layout, null);

        mMapViewManager = new MapsForgeViewManager(mapView);
        mMapViewManager.setMapClickable(true);
        // Without storage permission only the empty layout is returned; the map view is added
        // later by handleFileAvailability once the permission is granted.
        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }else{
            if(file.exists()) {
                try {
                    mMapViewManager.setMapFile(file);
                    // Here the map view is appended to the end of the layout, while
                    // handleFileAvailability inserts it at index 0, below the layout's other
                    // children.
                    emptyLayout.addView(mapView);
                    isFileAdded = true;
                } catch (MapFileException e) {
                    // An unreadable file is treated as outdated: it is deleted and a new download
                    // is offered.
                    isMapFileUpdated = true;
                    updateMapFile();
                }
            }
        }
        return emptyLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mMapViewCallBack != null) {
            // By this point onCreateView has always created the manager, so the callback never
            // receives null.
            mMapViewCallBack.onMapViewCreate(mMapViewManager);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }else{
            // This check runs on every resume, so a file that finished downloading while the
            // fragment was paused is attached when the user returns.
            handleFileAvailability();
        }
    }

    public void handleFileAvailability() {
        // Once a read has failed, this method does nothing more for the life of the fragment.
        if(!isMapFileUpdated) {
            if (!file.exists()) {
                // The download status is read from stored preferences, so the dialog is not shown
                // again while a download is running.
                if (isFileDownloading()) {
                    return;
                }
                showDownloadMapDialog(getContext(), file.getName());
            } else {
                if (!isFileAdded) {
                    try {
                        mMapViewManager.setMapFile(file);
                        mMapViewManager.setMapClickable(true);
                        emptyLayout.addView(mMapViewManager.getMap(), 0);
                        isFileAdded = true;
                    } catch (MapFileException e) {
                        isMapFileUpdated = true;
                        updateMapFile();
                    }
                }
            }
        }
    }

    public void updateMapFile() {
        if (isFileDownloading()) {
            return;
        }
        // The dialog is only offered if the old file was actually deleted.
        boolean deleted = file.delete();
        if(deleted) {
            showDownloadMapDialog(getContext(), file.getName());
        }

    }

    public static void showDownloadMapDialog(Context context, String fileName) {
        final CharSequence[] items = { "Скачать сейчас",
                "Скачать только при наличии wi-fi" };

        // A one-element array lets the anonymous listener change the selection, because captured
        // locals must be effectively final.
        final int position[] = {0};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.download_belarus_title));
        builder.setSingleChoiceItems(items, position[0], new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                position[0] = which;
            }
        });

        builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Row 0 downloads right away; the other row sets USE_ONLY_WIFI_KEY to true, which
                // is the only difference between the two requests.
                if (position[0] == 0) {
                    Intent intent = new Intent(context, DownloadFileService.class);
                    intent.putExtra(DownloadFileService.ADDRESS_KEY,
                            "https://downloads.example/android_maplib_maps/belarus.map");
                    intent.putExtra(DownloadFileService.FILE_KEY, fileName);
                    intent.putExtra(DownloadFileService.PATH_KEY, DownloadFileService.MAP_PATH);
                    intent.putExtra(DownloadFileService.USE_ONLY_WIFI_KEY, false);
                    context.startService(intent);
                } else {
                    Intent intent = new Intent(context, DownloadFileService.class);
                    intent.putExtra(DownloadFileService.ADDRESS_KEY,
                            "https://downloads.example/android_maplib_maps/belarus.map");
                    intent.putExtra(DownloadFileService.FILE_KEY, fileName);
                    intent.putExtra(DownloadFileService.PATH_KEY, DownloadFileService.MAP_PATH);
                    intent.putExtra(DownloadFileService.USE_ONLY_WIFI_KEY, true);
                    context.startService(intent);
                }
            }
        });
        // Cancel closes the dialog and starts no download.
        builder.setNegativeButton(R.string.string_cancel, null);
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A single denied permission stops here; an empty result array passes the loop and goes on
        // to the file check.
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED)
                return;
        }
        handleFileAvailability();

    }

    private boolean isFileDownloading() {
        return PreferenceUtilMap.getMapDownloadStatus(getContext());
    }

    @Override
    public IMapViewManager getMapViewManager() {
        return mMapViewManager;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MapsForgeViewManager)mMapViewManager).destroy();
    }
}
