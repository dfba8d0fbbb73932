/*
 * Binds the message_location_view layout, a RelativeLayout root with a coordinates TextView and an
 * icon ImageView. inflate produces the root and delegates to bind. bind resolves the two children
 * in order and builds the holder. The root also serves as locationItem, so no lookup is needed for
 * that field.
 */
package com.jalvodex.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvodex.message.R;

public final class MessageLocationViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView coordinates;

  @NonNull
  public final ImageView icon;

  /**
   * Always the same object as rootView and getRoot, so changes made through either reference
   * affect one view.
   */
  @NonNull
  public final RelativeLayout locationItem;

  private MessageLocationViewBinding(@NonNull RelativeLayout rootView, @NonNull TextView coordinates,
      @NonNull ImageView icon, @NonNull RelativeLayout locationItem) {
    this.rootView = rootView;
    this.coordinates = coordinates;
    this.icon = icon;
    this.locationItem = locationItem;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageLocationViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageLocationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; the explicit addView below attaches only when asked, and then parent
    // must not be null.
    View root = inflater.inflate(R.layout.message_location_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageLocationViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // coordinates is checked before icon, so when both are missing the error names coordinates.
      id = R.id.coordinates;
      TextView coordinates = ViewBindings.findChildViewById(rootView, id);
      if (coordinates == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // Taken from the root itself rather than searched for, so it cannot be missing; the cast
      // fails only if the root is not a RelativeLayout.
      RelativeLayout locationItem = (RelativeLayout) rootView;

      return new MessageLocationViewBinding((RelativeLayout) rootView, coordinates, icon,
          locationItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
