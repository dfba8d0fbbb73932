/*
 * Fills a ListView with one row per route point, showing address, coordinates, an optional
 * comment, arrival and departure times, and the point's type. getView reuses the recycled row when
 * the list offers one and otherwise inflates item_route_view. It then writes the point's data into
 * the row's text views and hides those with nothing to show.
 */
package com.jalvodex.message.route;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvodex.message.R;
import com.jalvodex.message.route.model.RoutePoint;

import java.util.List;

public class RoutePointAdapter extends BaseAdapter {

    private final List<RoutePoint> pointList;
    private final Context context;

    public RoutePointAdapter(Context context, List<RoutePoint> pointList) {
        this.pointList = pointList;
        this.context = context;
    }

    /**
     * A null list is treated as empty, so the list shows no rows instead of failing.
     */
    @Override
    public int getCount() {
        if (pointList != null) {
            return pointList.size();
        } else return 0;
    }

    @Override
    public Object getItem(int position) {
        return pointList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so points are identified by position, not by id.
        return 0;
    }

    /**
     * Returns true only for text with at least one non-whitespace character; null, "" and "  " all
     * count as absent.
     */
    public boolean notNull(String s) {
        return s != null && s.trim().length() > 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the previous point's texts and visibilities, which the steps
        // below overwrite.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_route_view, null);
        }
        TextView tvAddress = v.findViewById(R.id.txtAddress);
        TextView txtCoords = v.findViewById(R.id.txtCoords);
        TextView txtComment = v.findViewById(R.id.txtComment);
        TextView txtStartTime = v.findViewById(R.id.txtTime);
        TextView txtEndTime = v.findViewById(R.id.txtEndTime);
        TextView txtPointType = v.findViewById(R.id.txtType);
        RoutePoint item = (RoutePoint) getItem(position);
        tvAddress.setText(item.address);
        txtCoords.setText(item.latitude + ", " + item.longitude);
        // Html.fromHtml takes a flags argument from API 24 on; older versions use the
        // single-argument form. Concatenating the result with a String keeps only its plain text.
        if (notNull(item.comment)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                txtComment.setText("Комментарий: " + Html.fromHtml(item.comment, Html.FROM_HTML_MODE_COMPACT));
            else
                txtComment.setText("Комментарий: " + Html.fromHtml(item.comment));

            txtComment.setVisibility(View.VISIBLE);
        } else
            txtComment.setVisibility(View.GONE);
        // When both times are present and equal, for example 10:00 and 10:00, both lines are
        // hidden. When they differ, both are shown with their labels. When only one is present,
        // only that one is shown.
        if (notNull(item.startTime) && notNull(item.endTime)) {
            if (item.startTime.equals(item.endTime)) {
                txtStartTime.setVisibility(View.GONE);
                txtEndTime.setVisibility(View.GONE);
            } else {
                txtEndTime.setText("Время отправления: " + item.endTime);
                txtEndTime.setVisibility(View.VISIBLE);
                txtStartTime.setText("Время прибытия: " + item.startTime);
                txtStartTime.setVisibility(View.VISIBLE);
            }
        } else {
            if (notNull(item.startTime)) {
                txtStartTime.setText("Время прибытия: " + item.startTime);
                txtStartTime.setVisibility(View.VISIBLE);
            } else
                txtStartTime.setVisibility(View.GONE);
            if (notNull(item.endTime)) {
                txtEndTime.setText(item.endTime);
                txtEndTime.setVisibility(View.VISIBLE);
            } else {
                txtEndTime.setText("");
                txtEndTime.setVisibility(View.GONE);
            }
        }
        // The type is shown in upper case. With no type string, the row falls back to a fixed
        // transit-point label.
        if (notNull(item.pointTypeString)) {
            txtPointType.setText(item.pointTypeString.toUpperCase());
            txtPointType.setVisibility(View.VISIBLE);
        } else
            txtPointType.setText("ТРАНЗИТНАЯ ТОЧКА");
        return v;
    }
}
