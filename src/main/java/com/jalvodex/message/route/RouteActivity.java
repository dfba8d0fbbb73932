/*
 * Activity with no layout of its own that swaps fragments in android.R.id.content. It opens on the
 * points list for the file path and message id in its intent, shows a point's details on a tap,
 * and copies a tapped details row through Tools.copyText.
 */
package com.jalvodex.message.route;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvodex.message.R;
import com.jalvodex.message.route.model.RoutePoint;
import com.jalvodex.message.util.Tools;

/**
 * Hosts the route of a route file: the points list, and a point's details on top of it.
 */
public class RouteActivity extends AppCompatActivity implements
        RoutePointsListFragment.OnRouteItemClickListener,
        RoutePointInfoFragment.OnRoutePointInteractionListener {

    private static final String EXTRA_FILE_PATH = "extra_file_path";
    private static final String EXTRA_MESSAGE_SEND_ID = "extra_message_send_id";

    /**
     * Building the intent here keeps the extras under the same keys that onCreate reads.
     */
    public static Intent newInstance(Context context, String filePath, String messageSendId) {
        Intent intent = new Intent(context, RouteActivity.class);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        intent.putExtra(EXTRA_MESSAGE_SEND_ID, messageSendId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.string_open_route);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After recreation the fragment manager restores the shown fragment and back stack itself;
        // adding the list again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, RoutePointsListFragment.newInstance(
                            getIntent().getStringExtra(EXTRA_FILE_PATH),
                            getIntent().getStringExtra(EXTRA_MESSAGE_SEND_ID)))
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back: it returns from the details to the list, or closes the activity
        // from the list.
        onBackPressed();
        return true;
    }

    @Override
    public void onRouteItemClick(RoutePoint point) {
        // addToBackStack lets Back pop the details and bring the list back.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, RoutePointInfoFragment.newInstance(point))
                .addToBackStack(null)
                .commit();
    }

    /**
     * A tap on a row of the point's details copies that row.
     */
    @Override
    public void onRoutePointItemClick(int position, RoutePoint point) {
        // This callback belongs to RoutePointInfoFragment's listener, so the fragment in the
        // container is cast to it. position indexes its list adapter, and that item's text is what
        // gets copied.
        RoutePointInfoFragment fragment = (RoutePointInfoFragment)
                getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null && fragment.getListAdapter() != null) {
            Tools.copyText(this, String.valueOf(fragment.getListAdapter().getItem(position)));
        }
    }
}
