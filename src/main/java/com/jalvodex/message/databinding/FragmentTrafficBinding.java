/*
 * Binds the fragment_traffic layout, whose root is a ScrollView, to typed fields for one BarChart
 * and three TextViews. Both inflate overloads build the tree and pass it to bind, which finds each
 * child by ID and constructs the binding only when all four exist.
 */
package com.jalvodex.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvodex.message.R;

import org.eazegraph.lib.charts.BarChart;

public final class FragmentTrafficBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final BarChart barchart;

  @NonNull
  public final TextView dateRange;

  @NonNull
  public final TextView legent;

  @NonNull
  public final TextView totalKBytes;

  private FragmentTrafficBinding(@NonNull ScrollView rootView, @NonNull BarChart barchart,
      @NonNull TextView dateRange, @NonNull TextView legent, @NonNull TextView totalKBytes) {
    this.rootView = rootView;
    this.barchart = barchart;
    this.dateRange = dateRange;
    this.legent = legent;
    this.totalKBytes = totalKBytes;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrafficBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrafficBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the parent only supplies layout parameters. Attaching,
    // if asked, is done by addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_traffic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrafficBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its ID to id before searching, so a break leaves id naming the first
    // missing child, and later lookups are skipped.
    missingId: {
      id = R.id.barchart;
      BarChart barchart = ViewBindings.findChildViewById(rootView, id);
      if (barchart == null) {
        break missingId;
      }

      id = R.id.dateRange;
      TextView dateRange = ViewBindings.findChildViewById(rootView, id);
      if (dateRange == null) {
        break missingId;
      }

      id = R.id.legent;
      TextView legent = ViewBindings.findChildViewById(rootView, id);
      if (legent == null) {
        break missingId;
      }

      id = R.id.totalKBytes;
      TextView totalKBytes = ViewBindings.findChildViewById(rootView, id);
      if (totalKBytes == null) {
        break missingId;
      }

      // The root cast runs only after every lookup succeeds, and a root that is not a ScrollView
      // throws ClassCastException.
      return new FragmentTrafficBinding((ScrollView) rootView, barchart, dateRange, legent,
          totalKBytes);
    }
    // Reports the missing child by its resource name rather than its raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
