/*
 * Binds the message_file_view layout, a RelativeLayout root holding two ImageViews, two TextViews
 * and a ProgressBar. The inflate overloads inflate the layout and pass the root to bind. bind
 * looks up each required child by id and builds a holder with final references to all of them.
 * Nothing is cached between calls, so each bind does a fresh lookup on the given root.
 */
package com.jalvodex.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvodex.message.R;

public final class MessageFileViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView iconBackground;

  @NonNull
  public final TextView name;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView size;

  private MessageFileViewBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon,
      @NonNull ImageView iconBackground, @NonNull TextView name, @NonNull ProgressBar progress,
      @NonNull TextView size) {
    this.rootView = rootView;
    this.icon = icon;
    this.iconBackground = iconBackground;
    this.name = name;
    this.progress = progress;
    this.size = size;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageFileViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageFileViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate from attaching even when a parent is given; the parent only
    // supplies layout params, and attaching happens below when attachToParent is true, which then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.message_file_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageFileViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // Children are checked in a fixed order and id is overwritten before each lookup, so on
      // failure it holds the first missing one: if both name and size are absent, the error names
      // name.
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon_background;
      ImageView iconBackground = ViewBindings.findChildViewById(rootView, id);
      if (iconBackground == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.size;
      TextView size = ViewBindings.findChildViewById(rootView, id);
      if (size == null) {
        break missingId;
      }

      // The root is cast without a lookup, so it must be a RelativeLayout or a ClassCastException
      // follows.
      return new MessageFileViewBinding((RelativeLayout) rootView, icon, iconBackground, name,
          progress, size);
    }
    // Reached only through a break, when id still holds the resource id whose lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
