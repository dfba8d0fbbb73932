/*
 * Shows a route read from a text file: a background task parses the file into path coordinates,
 * summary statistics and route points, then the fragment fills a container of statistic rows and a
 * list of points. Parsing and view building are split, so the shared lists and map are filled on
 * the background thread and read on the main thread in addDataToList. The retained instance keeps
 * the task and its data across activity recreation, and onActivityCreated either starts the task
 * once or rebuilds the views from finished data. Taps on a point go to the hosting activity, and
 * long presses open a menu for an external map app or for copying coordinates.
 */
package com.jalvodex.message.route;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.ListFragment;

import com.jalvodex.maps.ui.map.MapActivity;
import com.jalvodex.maps.ui.map.mapviewmanager.IMapViewManager;
import com.jalvodex.message.R;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.route.model.RoutePoint;
import com.jalvodex.message.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class RoutePointsListFragment extends ListFragment {

    private static final String TAG = "RoutePointsListFragment";

    // Attribute names in route point lines
    private static final String KEY_ADDRESS = "place";
    private static final String KEY_LATITUDE = "lat";
    private static final String KEY_LONGITUDE = "lon";
    private static final String KEY_MILEAGE = "distance";
    private static final String KEY_START_TIME = "dt_in";
    private static final String KEY_END_TIME = "dt_out";
    private static final String KEY_TYPE = "type";
    private static final String KEY_MASS = "massa";
    private static final String KEY_FUEL = "fuel";
    private static final String KEY_COMMENT = "comment";

    /**
     * Coordinates from the line after a "path" line, one entry per latitude and longitude pair;
     * only ParseTask fills it.
     */
    private final List<IMapViewManager.LocationCoord> pathList = new ArrayList<>();
    /**
     * Route points parsed from the plain attribute lines, in file order; the list adapter shows
     * them and the first one names the message.
     */
    private final List<RoutePoint> pointList = new ArrayList<>();
    /**
     * Statistic name to value pairs from the line after "stat"; as a HashMap it gives its rows in
     * no fixed order, and a repeated name keeps the last value.
     */
    private final Map<String, String> paramsMap = new HashMap<>();

    private LinearLayout llStatContainer;
    private BaseAdapter mAdapter;
    private Button btShowMap;

    private OnRouteItemClickListener onRouteItemClickListener;

    private String filePath;

    /**
     * Held by the retained instance so a recreated view reuses the finished results instead of
     * parsing the file again.
     */
    private ParseTask parseTask;

    private static final String EXTRA_FILE_PATH = "extra_file_path";
    private static final String EXTRA_MESSAGE_SEND_ID = "extra_message_id";

    public RoutePointsListFragment() {
    }

    public static RoutePointsListFragment newInstance(String filePath, String messageId) {
        RoutePointsListFragment fragment = new RoutePointsListFragment();
        // The path goes both into the field and into the arguments, which onActivityCreated reads
        // back, so it is still there when the system recreates the fragment without this factory.
        fragment.filePath = filePath;
        Bundle arg = new Bundle();
        arg.putString(EXTRA_FILE_PATH, filePath);
        arg.putString(EXTRA_MESSAGE_SEND_ID, messageId);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the callback; otherwise attaching fails at once
            // with an exception naming the context class.
            onRouteItemClickListener = (OnRouteItemClickListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getName() +
                    " is not instance of OnRouteItemClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the old activity; item clicks
        // only reach a listener while attached.
        onRouteItemClickListener = null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_route, null);
        llStatContainer = rootView.findViewById(R.id.llStatContainer);
        btShowMap = rootView.findViewById(R.id.btShowMap);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps the fields, including parseTask and the parsed data, through configuration
        // changes, which the task checks below rely on.
        setRetainInstance(true);

        Bundle arg = getArguments();
        if (arg != null) {
            filePath = arg.getString(EXTRA_FILE_PATH);
        }

        // After recreation this refills the new views from the retained data, once the task has
        // filled it; a task still running fills them itself when it ends.
        if (parseTask != null && parseTask.getStatus() == AsyncTask.Status.FINISHED) {
            addDataToList();
        }

        // Only the first call on this instance starts parsing; a retained task is not run again,
        // as an AsyncTask can execute only once.
        if (parseTask == null) {
            parseTask = new ParseTask();
            parseTask.execute();
        }

        btShowMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MapActivity.class);
                intent.putExtra(MapActivity.FILE_PATH_EXTRA, filePath);
                intent.putExtra(MapActivity.THEME_EXTRA, R.style.Theme_MyApp_NoActionBar_TranslucentStatus);
                startActivity(intent);
            }
        });

        // Returning true consumes the long press so it does not also count as an ordinary item
        // click.
        getListView().setOnItemLongClickListener((parent, view, position, id) -> {
            showPopupMenu(view, (RoutePoint) mAdapter.getItem(position));
            return true;
        });

    }

    private void showPopupMenu(View anchor, RoutePoint point) {
        PopupMenu popup = new PopupMenu(requireContext(), anchor);
        popup.setOnMenuItemClickListener(item -> { // to implement on click event on items
            if (item.getItemId() == R.id.open_map) {
                try {
                    // Coordinates are stored as strings; a missing or non-numeric value throws and
                    // the exception is swallowed, so the menu item then does nothing.
                    openLocationThirdPartyApp(requireContext(), Double.parseDouble(point.latitude), Double.parseDouble(point.longitude));
                } catch (Exception ignored) {
                }
            } else if (item.getItemId() == R.id.copy_coordinate) {
                // Copies text such as "55.7, 37.6", the two stored strings joined by a comma and a
                // space.
                Tools.copyText(requireContext(), point.latitude + ", " + point.longitude);
            }
            return true;
        });
        popup.inflate(R.menu.route_point_menu);
        popup.show();
    }

    private void openLocationThirdPartyApp(Context context, double latitude, double longitude) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Builds a URI such as "geo:55.7,37.6" from the parsed numbers.
        intent.setData(Uri.parse("geo:" + latitude + "," + longitude));
        // Started only when some installed app handles the URI, so without one the request is
        // silently dropped.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    private void addDataToList() {
        // loop the map and add to view
        if (paramsMap != null && paramsMap.size() != 0) {
            // Each entry becomes a two-line row, name above value, appended to the container;
            // running this twice on the same views appends the rows twice.
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") View view = vi.inflate(android.R.layout.simple_list_item_2, null);

                // text1 is for stat name
                TextView text1 = view.findViewById(android.R.id.text1);
                // text2 is for stat value
                TextView text2 = view.findViewById(android.R.id.text2);

                text1.setText(entry.getKey());
                text2.setText(entry.getValue());

                llStatContainer.addView(view);
            }
        }

        // With no points no adapter is set, so mAdapter stays null and the list stays empty.
        if (pointList != null && pointList.size() > 0) {
            // create adapter and set it to the list
            mAdapter = new RoutePointAdapter(getActivity(), pointList);
            setListAdapter(mAdapter);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // mAdapter was built over pointList, so the clicked position maps straight to the parsed
        // point.
        onRouteItemClickListener.onRouteItemClick((RoutePoint) mAdapter.getItem(position));
    }


    /**
     * Callback implemented by the hosting activity.
     */
    public interface OnRouteItemClickListener {
        void onRouteItemClick(RoutePoint point);
    }

    public class ParseTask extends AsyncTask<Void, Void, Void> {
        // Kept so the result can still be stored when the fragment is detached at the end.
        private final Context appContext = requireContext().getApplicationContext();

        @Override
        protected Void doInBackground(Void... voids) {
            File file = new File(filePath);

            // A missing file leaves every collection empty, so onPostExecute changes no
            // description and adds no rows.
            if (file.exists()) {
                Scanner scanner = null;

                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    scanner = new Scanner(fileInputStream);
                    // hasNext looks for a token, so reading stops once only whitespace is left and
                    // trailing blank lines are never read.
                    while (scanner.hasNext()) {
                        String lineSt = scanner.nextLine();
                        try {
                            // Only a line that is exactly "path", with no surrounding spaces,
                            // marks the next line as the coordinate list.
                            if (lineSt.equals("path")) {
                                if (scanner.hasNext()) {
                                    lineSt = scanner.nextLine();
                                    String[] coordinates = lineSt.split(";");
                                    int index = 0;
                                    double lat = 0;
                                    for (String s : coordinates) {
                                        // Values alternate latitude and longitude:
                                        // "55.1;37.2;55.3;37.4" gives two coordinates, and an odd
                                        // trailing latitude is dropped; a non-numeric value throws
                                        // and ends parsing with the pairs so far kept.
                                        if (index % 2 == 0) {
                                            lat = Double.parseDouble(s);
                                        } else {
                                            double lon = Double.parseDouble(s);
                                            IMapViewManager.LocationCoord locationCoord = new IMapViewManager.LocationCoord(lat, lon);
                                            pathList.add(locationCoord);
                                        }
                                        index++;
                                    }
                                }
                            } else if (lineSt.equals("stat")) {
                                if (scanner.hasNext()) {
                                    lineSt = scanner.nextLine();
                                    String[] stats = lineSt.split(";");
                                    for (String s : stats) {
                                        String[] kv = s.split("=");
                                        // Each item needs at least three "=" parts and the first
                                        // is ignored: "s=Mileage=120" stores Mileage with value
                                        // 120, while "Mileage=120" is skipped.
                                        if (kv.length > 2) {
                                            paramsMap.put(kv[1], kv[2]);
                                        }
                                    }
                                }
                            } else if (lineSt.trim().length() != 0) {
                                String[] pointAttrs = lineSt.split(";");
                                // A point line with fewer than four ";" fields ends the whole
                                // parse, not just this line; points read before it stay in the
                                // list.
                                if (pointAttrs == null || pointAttrs.length < 4) {
                                    break;
                                }
                                RoutePoint point = new RoutePoint();
                                for (String pAttr : pointAttrs) {
                                    // The limit of 3 keeps any further "=" inside the value:
                                    // "comment=c=a=b" gives key comment and value "a=b", and the
                                    // middle part is ignored for the known keys.
                                    String[] nodes = pAttr.split("=", 3);
                                    switch (nodes[0]) {
                                        case RoutePointsListFragment.KEY_LATITUDE:
                                            if (nodes.length > 2) {
                                                point.latitude = nodes[2];
                                            }
                                            break;
                                        case RoutePointsListFragment.KEY_LONGITUDE:
                                            if (nodes.length > 2) {
                                                point.longitude = nodes[2];
                                            }
                                            break;
                                        case RoutePointsListFragment.KEY_ADDRESS:
                                            if (nodes.length > 2) {
                                                point.address = nodes[2];
                                            }
                                            break;
                                        case RoutePointsListFragment.KEY_MILEAGE:
                                            if (nodes.length > 2) {
                                                point.mileage = nodes[2];
                                            }
                                            break;
                                        case RoutePointsListFragment.KEY_START_TIME:
                                            if (nodes.length > 2) {
                                                point.startTime = nodes[2];
                                            }
                                            break;
                                        case RoutePointsListFragment.KEY_END_TIME:
                                            if (nodes.length > 2) {
                                                point.endTime = nodes[2];
                                            }
                                            break;
                                        case RoutePointsListFragment.KEY_COMMENT:
                                            if (nodes.length > 2) {
                                                point.comment = nodes[2];
                                            }
                                            break;
                                        case RoutePointsListFragment.KEY_TYPE:
                                            if (nodes.length > 2) {
                                                point.pointTypeString = nodes[2];
                                            }
                                            break;
                                        default:
                                            if (nodes.length > 2) {
                                                // Unknown keys are stored under the middle part, not
                                                // the first: "x=Load=5" puts Load with value 5 into
                                                // pointsValueMap.
                                                point.pointsValueMap.put(nodes[1], nodes[2]);
                                            }
                                    }


                                }
                                // Every line that passes the field count adds a point, even if
                                // none of its keys matched.
                                pointList.add(point);

                            }
                        } catch (Exception ignored) {
                            // stop parsing at the first malformed line
                            break;
                        }

                    }
                } catch (FileNotFoundException e) {
                    // Reached only if the file disappears after the exists check; the task then
                    // finishes with whatever was read, here nothing.
                    Log.e(TAG, e.getMessage());
                } finally {
                    if (scanner != null) {
                        // Closing the scanner also closes the file stream it wraps.
                        scanner.close();
                    }
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The description is set only when at least one point was parsed, using the first
            // point in file order.
            if (pointList != null && pointList.size() > 0) {
                // The first point's address becomes the message description.
                DataRepository.getInstance(appContext).updateMessageDescription(getArguments().getString(EXTRA_MESSAGE_SEND_ID), "bts_plan " + pointList.get(0).address);
            }

            // The background work fills the lists, and the views are built here on the main
            // thread; a detached fragment builds them when it is attached again.
            if (getActivity() != null) {
                addDataToList();
            }
        }
    }


}
