/*
 * Binds the nav_header layout's two logos and two text views to fields. inflate creates the layout
 * and passes the root to bind, which requires all four children. bind throws for the first one
 * missing, so a built instance never holds a null view.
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

public final class NavHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBtsLogo;

  @NonNull
  public final ImageView ivClientLogo;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView tvUserName;

  private NavHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBtsLogo,
      @NonNull ImageView ivClientLogo, @NonNull TextView status, @NonNull TextView tvUserName) {
    this.rootView = rootView;
    this.ivBtsLogo = ivBtsLogo;
    this.ivClientLogo = ivClientLogo;
    this.status = status;
    this.tvUserName = tvUserName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false; when attachToParent is true the root is added to parent by
    // hand, before bind looks up the children.
    View root = inflater.inflate(R.layout.nav_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it on the failing ID. The order is
    // iv_bts_logo, iv_client_logo, status, tv_user_name, and only the first missing one is
    // reported.
    missingId: {
      id = R.id.iv_bts_logo;
      ImageView ivBtsLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivBtsLogo == null) {
        break missingId;
      }

      id = R.id.iv_client_logo;
      // In this layout the client logo is required: a root without iv_client_logo makes bind
      // throw.
      ImageView ivClientLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivClientLogo == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.tv_user_name;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, or it throws ClassCastException.
      return new NavHeaderBinding((LinearLayout) rootView, ivBtsLogo, ivClientLogo, status,
          tvUserName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
