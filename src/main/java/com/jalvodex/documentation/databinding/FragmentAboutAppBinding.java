/*
 * Holds typed references to the views of the fragment_about_app layout, so callers use fields
 * instead of repeated lookups. Either inflate overload creates the layout and passes its root to
 * bind, which finds each of the five required children and builds the instance. bind can also be
 * called alone on a root that was already inflated.
 */
package com.jalvodex.documentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvodex.documentation.R;
import com.google.android.material.textview.MaterialTextView;

public final class FragmentAboutAppBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialTextView checkUpdates;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final MaterialTextView mailDevelopers;

  @NonNull
  public final MaterialTextView showBtsApps;

  @NonNull
  public final TextView tvAppVer;

  /**
   * Private, so an instance only comes from bind after all five children were found.
   */
  private FragmentAboutAppBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialTextView checkUpdates, @NonNull ImageView icon,
      @NonNull MaterialTextView mailDevelopers, @NonNull MaterialTextView showBtsApps,
      @NonNull TextView tvAppVer) {
    this.rootView = rootView;
    this.checkUpdates = checkUpdates;
    this.icon = icon;
    this.mailDevelopers = mailDevelopers;
    this.showBtsApps = showBtsApps;
    this.tvAppVer = tvAppVer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent so it can take layout parameters from it, but always false so it
    // never adds the view itself; when attachToParent is true the root is added by hand before
    // binding.
    View root = inflater.inflate(R.layout.fragment_about_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutAppBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends every failed lookup to one shared error path. id is set before each
    // lookup, so after a break it still holds the ID that was not found: a missing tvAppVer leaves
    // id equal to R.id.tvAppVer.
    missingId: {
      id = R.id.checkUpdates;
      MaterialTextView checkUpdates = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdates == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.mailDevelopers;
      MaterialTextView mailDevelopers = ViewBindings.findChildViewById(rootView, id);
      if (mailDevelopers == null) {
        break missingId;
      }

      id = R.id.showBtsApps;
      MaterialTextView showBtsApps = ViewBindings.findChildViewById(rootView, id);
      if (showBtsApps == null) {
        break missingId;
      }

      id = R.id.tvAppVer;
      TextView tvAppVer = ViewBindings.findChildViewById(rootView, id);
      if (tvAppVer == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type fails here
      // with ClassCastException.
      return new FragmentAboutAppBinding((LinearLayout) rootView, checkUpdates, icon,
          mailDevelopers, showBtsApps, tvAppVer);
    }
    // The numeric ID becomes its resource name so the message names the view; lookups run in a
    // fixed order, so only the first missing view is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
