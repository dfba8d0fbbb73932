/*
 * Map screen that sets a theme from its intent and, once the map reports it is ready, reads a
 * route file line by line. A "path" line is followed by one line of alternating latitude and
 * longitude values, which are collected into a single track. A "stat" line's next line is skipped,
 * and any line containing "lat=" becomes one marker. Reading stops at the first bad number,
 * missing coordinate or missing file, and whatever was read before that point is still drawn.
 */
package com.jalvodex.maps.ui.map;

import android.os.Bundle;

import com.jalvodex.maps.R;
import com.jalvodex.maps.ui.map.mapviewmanager.IMapViewManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Экран карты. Тема приходит в "theme_extra" и запоминается для экрана поиска; файл маршрута из
 * "file_path_extra" рисуется на карте: линия пути и точки маршрута.
 */
public class MapActivity extends MapBaseActivity {

    public static final String THEME_EXTRA = "theme_extra";
    public static final String FILE_PATH_EXTRA = "file_path_extra";

    /**
     * Static, so the last theme received outlives this screen and becomes the default for a later
     * intent that has no theme extra.
     */
    public static int mainTheme = R.style.Theme_MyApp_NoActionBar_TranslucentStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mainTheme = getIntent().getIntExtra(THEME_EXTRA, mainTheme);
        // setTheme comes before super.onCreate so that the views created there take this theme.
        setTheme(mainTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void mapCreated() {
        String filePath = getIntent().getStringExtra(FILE_PATH_EXTRA);
        if (filePath == null) return;

        ArrayList<IMapViewManager.LocationCoord> path = new ArrayList<>();
        try (Scanner scanner = new Scanner(new File(filePath))) {
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (line.equals("path") && scanner.hasNextLine()) {
                    // lat;lon;lat;lon...
                    String[] coordinates = scanner.nextLine().split(";");
                    // Values are taken two at a time, and an odd trailing value is dropped:
                    // "1;2;3" gives the single point (1, 2).
                    for (int i = 0; i + 1 < coordinates.length; i += 2)
                        path.add(new IMapViewManager.LocationCoord(Double.parseDouble(coordinates[i]),
                                Double.parseDouble(coordinates[i + 1])));
                } else if (line.equals("stat") && scanner.hasNextLine()) {
                    // The statistics line is consumed here so it is never tested as a point line.
                    scanner.nextLine();
                } else if (line.contains("lat=")) {
                    // точка маршрута: key=label=value;...
                    Map<String, String> point = new HashMap<>();
                    for (String attr : line.split(";")) {
                        // A limit of 3 keeps any '=' inside the value: "comment=Note=a=b" gives
                        // the key comment and the value "a=b". Attributes with fewer than three
                        // parts are skipped.
                        String[] nodes = attr.split("=", 3);
                        if (nodes.length > 2) point.put(nodes[0], nodes[2]);
                    }
                    // A point line with no lat or no lon throws here, which ends reading through
                    // the catch below.
                    IMapViewManager.LocationCoord location = new IMapViewManager.LocationCoord(
                            Double.parseDouble(point.get("lat")), Double.parseDouble(point.get("lon")));
                    location.address = point.get("place");
                    // A missing place or comment becomes an empty string, and the sub-description
                    // is always empty.
                    mapViewManager.addMarker(new IMapViewManager.MarkerInfo(location,
                            location.address == null ? "" : location.address,
                            point.get("comment") == null ? "" : point.get("comment"), ""));
                }
            }
        } catch (FileNotFoundException | RuntimeException e) {
            // неверный файл маршрута: рисуется то, что успели прочитать
        }
        // The track is drawn only after the loop, so every path line, even one after markers,
        // joins one list and one addPoints call.
        if (!path.isEmpty())
            mapViewManager.addPoints(path);
    }
}
