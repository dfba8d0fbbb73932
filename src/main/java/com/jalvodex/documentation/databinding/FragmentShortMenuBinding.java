/*
 * Binds the fragment_short_menu layout's three buttons and its client logo to fields. inflate
 * creates the layout and passes the root to bind. bind requires btnInfo, ivMessages and ivPhoto
 * and throws for the first one missing. The logo may be absent, and then its field stays null.
 */
package com.jalvodex.documentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvodex.documentation.R;

public final class FragmentShortMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnInfo;

  /**
   * Null when the bound layout has no iv_client_logo view, so callers must check it before use.
   */
  @Nullable
  public final ImageView ivClientLogo;

  @NonNull
  public final Button ivMessages;

  @NonNull
  public final Button ivPhoto;

  private FragmentShortMenuBinding(@NonNull LinearLayout rootView, @NonNull Button btnInfo,
      @Nullable ImageView ivClientLogo, @NonNull Button ivMessages, @NonNull Button ivPhoto) {
    this.rootView = rootView;
    this.btnInfo = btnInfo;
    this.ivClientLogo = ivClientLogo;
    this.ivMessages = ivMessages;
    this.ivPhoto = ivPhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShortMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShortMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false and never attaches the view itself; with attachToParent true
    // the root is added by hand first, so bind runs on an already attached view.
    View root = inflater.inflate(R.layout.fragment_short_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShortMenuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnInfo;
      Button btnInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnInfo == null) {
        break missingId;
      }

      // The client logo is optional in this layout
      ImageView ivClientLogo = ViewBindings.findChildViewById(rootView, R.id.iv_client_logo);

      // The logo lookup above never assigns id, so a missing logo cannot reach the exception; id
      // still holds btnInfo's ID until it is reassigned here.
      id = R.id.ivMessages;
      Button ivMessages = ViewBindings.findChildViewById(rootView, id);
      if (ivMessages == null) {
        break missingId;
      }

      id = R.id.ivPhoto;
      Button ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, or it throws ClassCastException.
      return new FragmentShortMenuBinding((LinearLayout) rootView, btnInfo, ivClientLogo,
          ivMessages, ivPhoto);
    }
    // Only the first missing required view is named, in the order btnInfo, ivMessages, ivPhoto.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
