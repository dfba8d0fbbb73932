/*
 * Binds the item_message layout, a LinearLayout root, to eleven typed fields: layouts, TextViews,
 * an ImageView and a ProgressBar. bind looks up ten of them by ID in field order and takes the
 * eleventh, parent, from the root itself. Any missing ID aborts with an exception naming it. The
 * inflate overloads only create the tree and forward it to bind.
 */
package com.jalvodex.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvodex.message.R;

public final class ItemMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout background;

  @NonNull
  public final TextView date;

  @NonNull
  public final LinearLayout files;

  @NonNull
  public final ImageView isDelivered;

  /**
   * This layout's isNew is a TextView, while ItemInfoMessageBinding's isNew is an ImageView, so
   * the two cannot be handled through one type.
   */
  @NonNull
  public final TextView isNew;

  @NonNull
  public final ProgressBar isSent;

  @NonNull
  public final LinearLayout location;

  /**
   * The same object as getRoot(), because bind assigns the root cast to LinearLayout instead of
   * searching for it.
   */
  @NonNull
  public final LinearLayout parent;

  @NonNull
  public final TextView receiverName;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView time;

  /**
   * Constructed only by bind, after all ten lookups succeed.
   */
  private ItemMessageBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout background,
      @NonNull TextView date, @NonNull LinearLayout files, @NonNull ImageView isDelivered,
      @NonNull TextView isNew, @NonNull ProgressBar isSent, @NonNull LinearLayout location,
      @NonNull LinearLayout parent, @NonNull TextView receiverName, @NonNull TextView text,
      @NonNull TextView time) {
    this.rootView = rootView;
    this.background = background;
    this.date = date;
    this.files = files;
    this.isDelivered = isDelivered;
    this.isNew = isNew;
    this.isSent = isSent;
    this.location = location;
    this.parent = parent;
    this.receiverName = receiverName;
    this.text = text;
    this.time = time;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned root is the inflated LinearLayout itself,
    // which bind then casts. Attaching happens afterwards through addView.
    View root = inflater.inflate(R.layout.item_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageBinding bind(@NonNull View rootView) {
    int id;
    // Example: if files and time are both absent, background and date are found, the files lookup
    // breaks out and the message names files. time is never searched.
    missingId: {
      id = R.id.background;
      LinearLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.files;
      LinearLayout files = ViewBindings.findChildViewById(rootView, id);
      if (files == null) {
        break missingId;
      }

      id = R.id.isDelivered;
      ImageView isDelivered = ViewBindings.findChildViewById(rootView, id);
      if (isDelivered == null) {
        break missingId;
      }

      id = R.id.isNew;
      TextView isNew = ViewBindings.findChildViewById(rootView, id);
      if (isNew == null) {
        break missingId;
      }

      id = R.id.isSent;
      ProgressBar isSent = ViewBindings.findChildViewById(rootView, id);
      if (isSent == null) {
        break missingId;
      }

      id = R.id.location;
      LinearLayout location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      // The root serves as parent. This cast happens before receiverName, text and time are
      // checked, so a non-LinearLayout root throws ClassCastException even when a later child is
      // also missing.
      LinearLayout parent = (LinearLayout) rootView;

      id = R.id.receiverName;
      TextView receiverName = ViewBindings.findChildViewById(rootView, id);
      if (receiverName == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      return new ItemMessageBinding((LinearLayout) rootView, background, date, files, isDelivered,
          isNew, isSent, location, parent, receiverName, text, time);
    }
    // Only reached by a break, so id holds the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
