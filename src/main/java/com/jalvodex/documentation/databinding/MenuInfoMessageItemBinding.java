/*
 * Binds the menu_info_message_item layout, whose only required child is the unreadCount text view.
 * inflate creates the layout and hands the root to bind, which either finds that view or throws.
 */
package com.jalvodex.documentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvodex.documentation.R;

public final class MenuInfoMessageItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView unreadCount;

  private MenuInfoMessageItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView unreadCount) {
    this.rootView = rootView;
    this.unreadCount = unreadCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuInfoMessageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuInfoMessageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, so when attachToParent is true the root is added to parent
    // by hand before bind runs.
    View root = inflater.inflate(R.layout.menu_info_message_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuInfoMessageItemBinding bind(@NonNull View rootView) {
    // With a single required view no labeled block is needed: a missing unreadCount is reported at
    // once by its resource name.
    int id = R.id.unreadCount;
    TextView unreadCount = ViewBindings.findChildViewById(rootView, id);
    if (unreadCount == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires the layout root to be a LinearLayout, or it throws ClassCastException.
    return new MenuInfoMessageItemBinding((LinearLayout) rootView, unreadCount);
  }
}
