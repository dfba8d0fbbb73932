/*
 * Binds the item_route_view layout, a LinearLayout root, to six TextViews. The inflate overloads
 * build the tree and hand it to bind, which searches for each TextView by ID in field order and
 * constructs the binding only once all six are found.
 */
package com.jalvodex.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvodex.message.R;

public final class ItemRouteViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtAddress;

  @NonNull
  public final TextView txtComment;

  @NonNull
  public final TextView txtCoords;

  @NonNull
  public final TextView txtEndTime;

  @NonNull
  public final TextView txtTime;

  @NonNull
  public final TextView txtType;

  /**
   * All six view arguments share the TextView type, so swapping two in this call or in bind's call
   * would compile and show data in the wrong views.
   */
  private ItemRouteViewBinding(@NonNull LinearLayout rootView, @NonNull TextView txtAddress,
      @NonNull TextView txtComment, @NonNull TextView txtCoords, @NonNull TextView txtEndTime,
      @NonNull TextView txtTime, @NonNull TextView txtType) {
    this.rootView = rootView;
    this.txtAddress = txtAddress;
    this.txtComment = txtComment;
    this.txtCoords = txtCoords;
    this.txtEndTime = txtEndTime;
    this.txtTime = txtTime;
    this.txtType = txtType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRouteViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRouteViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the LinearLayout root that bind
    // casts, not the parent.
    View root = inflater.inflate(R.layout.item_route_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRouteViewBinding bind(@NonNull View rootView) {
    int id;
    // A hit stores the view in a block-local variable. A miss jumps past the constructor to the
    // error with id still holding the failing ID, for example txtCoords when txtAddress and
    // txtComment were found.
    missingId: {
      id = R.id.txtAddress;
      TextView txtAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtAddress == null) {
        break missingId;
      }

      id = R.id.txtComment;
      TextView txtComment = ViewBindings.findChildViewById(rootView, id);
      if (txtComment == null) {
        break missingId;
      }

      id = R.id.txtCoords;
      TextView txtCoords = ViewBindings.findChildViewById(rootView, id);
      if (txtCoords == null) {
        break missingId;
      }

      id = R.id.txtEndTime;
      TextView txtEndTime = ViewBindings.findChildViewById(rootView, id);
      if (txtEndTime == null) {
        break missingId;
      }

      id = R.id.txtTime;
      TextView txtTime = ViewBindings.findChildViewById(rootView, id);
      if (txtTime == null) {
        break missingId;
      }

      id = R.id.txtType;
      TextView txtType = ViewBindings.findChildViewById(rootView, id);
      if (txtType == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout.
      return new ItemRouteViewBinding((LinearLayout) rootView, txtAddress, txtComment, txtCoords,
          txtEndTime, txtTime, txtType);
    }
    // Throws NullPointerException with the failing view's resource name, for example one ending in
    // txtEndTime if that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
