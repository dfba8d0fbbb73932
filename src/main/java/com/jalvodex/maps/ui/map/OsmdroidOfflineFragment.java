package com.jalvodex.maps.ui.map;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalvodex.maps.R;
import com.jalvodex.maps.services.download.DownloadFileService;
import com.jalvodex.maps.ui.map.mapviewmanager.IMapViewManager;
import com.jalvodex.maps.ui.map.mapviewmanager.OsmMapViewManager;
import com.jalvodex.maps.ui.view.osmdroid.MyMapView;

import java.io.File;

import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.tilesource.FileBasedTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.CopyrightOverlay;
import org.osmdroid.views.overlay.MapEventsOverlay;

public class OsmdroidOfflineFragment extends Fragment implements IMapFragment {

    static final String TAG = "osmBaseFrag";

    /**
     * Zoom bounds applied to the view in addOverlays; the view is limited to levels 4 through 10.
     */
    private static final int maxZoom = 10;
    private static final int minZoom = 4;

    /**
     * Name looked up with FileBasedTileSource.getSource when the file is loaded.
     */
    static final String sourceMapforge = "map Mapsforge";
    private File file;


    protected MyMapView mMapView;

    private IMapViewManager mMapViewManager;
    private IMapFragment.MapViewCallBack mMapViewCallBack;

    public OsmdroidOfflineFragment() {
    }

    public static OsmdroidOfflineFragment newInstance() {
        return new OsmdroidOfflineFragment();
    }

    public MyMapView getMapView() {
        return mMapView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getContext is available here because onCreate follows onAttach; setMapFile reads this
        // path later and offers a download when the file is missing.
        file = new File(DownloadFileService.getEurasiaPath(getContext()));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mMapView = new MyMapView(inflater.getContext());
        // Only pointer-class wheel events are handled: a negative vertical axis zooms out, and
        // zero or positive zooms in; returning true consumes the event, and anything else falls
        // through.
        mMapView.setOnGenericMotionListener((view, motionEvent) -> {
            if (0 != (motionEvent.getSource() & InputDevice.SOURCE_CLASS_POINTER)) {
                if (motionEvent.getAction() == MotionEvent.ACTION_SCROLL) {
                    if (motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
                        mMapView.getController().zoomOut();
                    } else {
                        mMapView.getController().zoomIn();
                    }
                    return true;
                }
            }
            return false;
        });

        return mMapView;
    }

    @Override
    public void onAttach(Context context) {
        // Parent fragment first, then the context; a non-null parent that does not implement the
        // callback makes the cast throw.
        mMapViewCallBack = (IMapFragment.MapViewCallBack) getParentFragment();
        if (mMapViewCallBack == null) {
            mMapViewCallBack = (IMapFragment.MapViewCallBack) context;
        }
        super.onAttach(context);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // addOverlays uses mMapView without a null check, so it relies on onCreateView having
        // created the view.
        addOverlays();

        if (mMapView != null) {
            DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();

            CopyrightOverlay copyrightOverlay = new CopyrightOverlay(getActivity());
            copyrightOverlay.setOffset(0, (int) (dm.density * 55));
            mMapView.getOverlays().add(copyrightOverlay);

            mMapView.setBuiltInZoomControls(true);
            mMapView.setMultiTouchControls(true);

            mMapView.setTilesScaledToDpi(true);
        }

        // Built after the view is configured, so the callback receives a manager for a fully
        // set-up map.
        mMapViewManager = new OsmMapViewManager(mMapView, getContext());
        mMapViewManager.enableFollowLocation(true);

        if (mMapViewCallBack != null) {
            mMapViewCallBack.onMapViewCreate(mMapViewManager);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mMapView != null) {
            // Detaching releases the view's osmdroid resources, and clearing the field stops the
            // fragment from holding the destroyed view.
            mMapView.onDetach();
        }

        mMapView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Configures the offline map view, adds the events overlay and loads the map file
     * once the storage permission is granted.
     */
    public void addOverlays() {
        // Turning off the data connection means tiles come only from the offline provider that
        // setMapFile installs.
        mMapView.setUseDataConnection(false);
        mMapView.setMaxZoomLevel(Double.valueOf(maxZoom));
        mMapView.setMinZoomLevel(Double.valueOf(minZoom));

        final MapEventsReceiver mapEventsReceiver = new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint geoPoint) {
                return false;
            }

            @Override
            public boolean longPressHelper(GeoPoint geoPoint) {
                return false;
            }
        };

        // The receiver returns false for taps and long presses, so the overlay does not consume
        // them.
        final MapEventsOverlay evOverlay = new MapEventsOverlay(getActivity(), mapEventsReceiver);
        mMapView.getOverlays().add(evOverlay);

        int result = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            // Request code 2, made by the fragment so that its onRequestPermissionsResult loads the
            // file. When permission is already granted, the file loads right away.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            setMapFile();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission stops the load; an empty result array passes the loop and loads
        // the file, and the request code is not checked.
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) return;
        }
        setMapFile();
    }

    private void setMapFile() {
        // When the file is missing, the dialog gets the file's name so the download is saved under
        // the name this fragment looks for.
        if (file.exists()) {
            try {
                // The provider reads tiles from the single file and registers with the activity
                // through SimpleRegisterReceiver.
                OfflineTileProvider provider = new OfflineTileProvider(new SimpleRegisterReceiver(getActivity()), new File[]{file});

                mMapView.setTileProvider(provider);
                mMapView.setTileSource(FileBasedTileSource.getSource(sourceMapforge));

                // osmdroid's argument order is north, east, south, west: latitudes 30–70 and
                // longitudes 20–50, zoomed to with animation.
                mMapView.zoomToBoundingBox(new BoundingBox(70, 50, 30, 20), true);

                mMapView.invalidate();
            } catch (Exception e) {
                // Any failure is only printed, which leaves the map without file tiles.
                e.printStackTrace();
            }

        } else {
            showDownloadMapDialog(getContext(), file.getName());
        }
    }

    /**
     * Static, so it can be called without a fragment instance; it builds and shows the dialog in
     * one call.
     */
    public static void showDownloadMapDialog(Context context, String fileName) {
        final CharSequence[] items = {
                "Скачать сейчас",
                "Скачать только при наличии wi-fi"};
        // A one-element array lets the selection lambda update a value that the OK lambda later
        // reads.
        final int[] selectedItem = {0};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // заголовок
        builder.setTitle(context.getString(R.string.download_title));

        builder.setSingleChoiceItems(items, selectedItem[0], (dialog, which) -> {
            //получаем выбранный пункт
            selectedItem[0] = which;
        });
        // добавляем кнопки
        builder.setPositiveButton(R.string.string_ok, (dialog, which) -> {
            // Item 0 starts the download with USE_ONLY_WIFI_KEY false, and item 1 sets it true;
            // apart from that flag the two intents are the same.
            if (selectedItem[0] == 0) {
                Intent intent = new Intent(context, DownloadFileService.class);
                intent.putExtra(DownloadFileService.ADDRESS_KEY,
                        DownloadFileService.EURASIA_URL);
                intent.putExtra(DownloadFileService.FILE_KEY, fileName);
                intent.putExtra(DownloadFileService.PATH_KEY,
                        DownloadFileService.MAP_PATH);
                intent.putExtra(DownloadFileService.USE_ONLY_WIFI_KEY, false);
                context.startService(intent);
            } else {
                Intent intent = new Intent(context, DownloadFileService.class);
                intent.putExtra(DownloadFileService.ADDRESS_KEY,
                        DownloadFileService.EURASIA_URL);
                intent.putExtra(DownloadFileService.FILE_KEY, fileName);
                intent.putExtra(DownloadFileService.PATH_KEY,
                        DownloadFileService.MAP_PATH);
                intent.putExtra(DownloadFileService.USE_ONLY_WIFI_KEY, true);
                context.startService(intent);
            }
        });
        // A null listener just dismisses the dialog and starts no download.
        builder.setNegativeButton(R.string.string_cancel, null);

        // создаем диалоговое окно и отображаем его
        builder.show();
    }

    /**
     * Null until onActivityCreated has built the manager.
     */
    @Override
    public IMapViewManager getMapViewManager() {
        return mMapViewManager;
    }
}
