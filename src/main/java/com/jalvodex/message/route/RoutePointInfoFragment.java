/*
 * Shows the details of one route point as a plain text list and reports row clicks to the hosting
 * activity. newInstance stores the point in the fragment arguments. onActivityCreated reads it
 * back, turns each present field into one line, and binds the lines with an ArrayAdapter. Clicks
 * go through OnRoutePointInteractionListener, which the host activity must implement and which is
 * held only between onAttach and onDetach.
 */
package com.jalvodex.message.route;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;

import com.jalvodex.message.R;
import com.jalvodex.message.route.model.RoutePoint;

import java.util.ArrayList;
import java.util.Map;

public class RoutePointInfoFragment extends ListFragment {

    private static final String EXTRA_ROUTE_POINT = "extra_route";
    private OnRoutePointInteractionListener mListener;

    private RoutePoint routePoint;

    public RoutePointInfoFragment() {
    }

    /**
     * The point is kept both in the field and as a Serializable argument, so it is still available
     * when the fragment is recreated from its arguments.
     */
    public static RoutePointInfoFragment newInstance(RoutePoint point) {
        RoutePointInfoFragment fragment = new RoutePointInfoFragment();
        fragment.routePoint = point;
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_ROUTE_POINT, point);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes instead of recreating it.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Casts the host activity to the listener. A host that does not implement it fails here,
        // and the exception message carries the Context's name.
        try {
            mListener = (OnRoutePointInteractionListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnRoutePointInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<String> data = new ArrayList<>();
        Bundle args = getArguments();
        if (args != null) {
            // Whenever arguments are present, the field is replaced with the deserialized point
            // read from them.
            routePoint = (RoutePoint) args.getSerializable(EXTRA_ROUTE_POINT);
        }
        if (routePoint != null) {
            // Coordinates always come first. Each later line is added only when its field has
            // non-blank text, so the row order differs from point to point.
            data.add(routePoint.latitude + "," + routePoint.longitude);
            if (notNull(routePoint.address))
                data.add(routePoint.address);
            if (notNull(routePoint.mileage))
                data.add(getString(R.string.string_route_mileage) + routePoint.mileage);
            if (notNull(routePoint.comment))
                data.add(getString(R.string.string_comment) + Html.fromHtml(routePoint.comment));
            if (notNull(routePoint.startTime))
                data.add("Время прибытия:\n " + routePoint.startTime);
            if (notNull(routePoint.endTime))
                data.add("Время отправления:\n " + routePoint.endTime);
            if (notNull(routePoint.pointTypeString))
                data.add("Тип: " + routePoint.pointTypeString);

            // Each extra value becomes one key:value line, in the map's iteration order.
            for (Map.Entry<String, String> entry : routePoint.pointsValueMap.entrySet()) {
                data.add(entry.getKey() + ":" + entry.getValue());
            }
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, data));
    }

    @Override
    public void onListItemClick(@NonNull ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // position is the row index in the text list built above, not a field id. The whole point
        // is passed along with it.
        if (null != mListener) {
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            mListener.onRoutePointItemClick(position, routePoint);
        }
    }

    public interface OnRoutePointInteractionListener {
        void onRoutePointItemClick(int position, RoutePoint point);
    }

    public boolean notNull(String s) {
        return s != null && s.trim().length() > 0;
    }
}
