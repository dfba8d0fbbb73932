/*
 * Binds the item_receiver layout, rooted at a ConstraintLayout, to seven typed child views: an
 * avatar container, texts, a divider and two images. bind searches for each child by ID in field
 * order and constructs the binding only when all seven are present. Otherwise it throws, naming
 * the first absent ID. inflate creates the tree and forwards it to bind.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvodex.message.R;

public final class ItemReceiverBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout avatar;

  @NonNull
  public final TextView description;

  /**
   * Typed as a plain View, so any view class carrying the divider ID satisfies bind.
   */
  @NonNull
  public final View divider;

  /**
   * The field name imageStar comes from the resource ID image_star, and bind searches by that ID.
   */
  @NonNull
  public final ImageView imageStar;

  @NonNull
  public final TextView receiverName;

  @NonNull
  public final ImageView receiverPhoto;

  @NonNull
  public final TextView receiverShortName;

  /**
   * Private, so instances exist only through bind.
   */
  private ItemReceiverBinding(@NonNull ConstraintLayout rootView, @NonNull RelativeLayout avatar,
      @NonNull TextView description, @NonNull View divider, @NonNull ImageView imageStar,
      @NonNull TextView receiverName, @NonNull ImageView receiverPhoto,
      @NonNull TextView receiverShortName) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.description = description;
    this.divider = divider;
    this.imageStar = imageStar;
    this.receiverName = receiverName;
    this.receiverPhoto = receiverPhoto;
    this.receiverShortName = receiverShortName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReceiverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReceiverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the ConstraintLayout itself is returned and can be cast in bind.
    // With attachToRoot true the inflater would return the parent instead.
    View root = inflater.inflate(R.layout.item_receiver, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReceiverBinding bind(@NonNull View rootView) {
    int id;
    // Seven sequential lookups share id. The value it holds when the block is left is what the
    // error message reports.
    missingId: {
      id = R.id.avatar;
      RelativeLayout avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.image_star;
      ImageView imageStar = ViewBindings.findChildViewById(rootView, id);
      if (imageStar == null) {
        break missingId;
      }

      id = R.id.receiverName;
      TextView receiverName = ViewBindings.findChildViewById(rootView, id);
      if (receiverName == null) {
        break missingId;
      }

      id = R.id.receiverPhoto;
      ImageView receiverPhoto = ViewBindings.findChildViewById(rootView, id);
      if (receiverPhoto == null) {
        break missingId;
      }

      id = R.id.receiverShortName;
      TextView receiverShortName = ViewBindings.findChildViewById(rootView, id);
      if (receiverShortName == null) {
        break missingId;
      }

      // Cast to ConstraintLayout only here, after every child was found. A root of another type
      // throws ClassCastException.
      return new ItemReceiverBinding((ConstraintLayout) rootView, avatar, description, divider,
          imageStar, receiverName, receiverPhoto, receiverShortName);
    }
    // getResourceName converts the integer ID to its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
