/*
 * Binds the switch_theme_view layout, whose single required child is the switcher toggle. inflate
 * creates the layout and passes the root to bind, which finds the switch or throws.
 */
package com.jalvodex.documentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvodex.documentation.R;

public final class SwitchThemeViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat switcher;

  private SwitchThemeViewBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat switcher) {
    this.rootView = rootView;
    this.switcher = switcher;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchThemeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwitchThemeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false; with attachToParent true the root is added to parent by hand
    // before binding.
    View root = inflater.inflate(R.layout.switch_theme_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchThemeViewBinding bind(@NonNull View rootView) {
    // Only one view is required, so its lookup is checked directly, without a labeled block.
    int id = R.id.switcher;
    SwitchCompat switcher = ViewBindings.findChildViewById(rootView, id);
    if (switcher == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires the layout root to be a LinearLayout, or it throws ClassCastException.
    return new SwitchThemeViewBinding((LinearLayout) rootView, switcher);
  }
}
