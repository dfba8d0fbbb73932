/*
 * Binds the item_receiver_message layout, rooted at a ConstraintLayout, to eight typed children
 * covering an avatar, names, a description, a divider, a time and an unread count. The inflate
 * overloads create the view tree and pass it to bind, which requires every child, stops at the
 * first missing one and reports its resource name. It shares six field names with
 * ItemReceiverBinding. messageTime and unreadCount take the place of imageStar.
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

public final class ItemReceiverMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout avatar;

  @NonNull
  public final TextView description;

  /**
   * A plain View type, so bind accepts any view class under the divider ID.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView messageTime;

  @NonNull
  public final TextView receiverName;

  @NonNull
  public final ImageView receiverPhoto;

  @NonNull
  public final TextView receiverShortName;

  @NonNull
  public final TextView unreadCount;

  /**
   * The nine arguments follow the field order, and bind passes them by position. Reordering either
   * list would quietly swap views of the same type.
   */
  private ItemReceiverMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout avatar, @NonNull TextView description, @NonNull View divider,
      @NonNull TextView messageTime, @NonNull TextView receiverName,
      @NonNull ImageView receiverPhoto, @NonNull TextView receiverShortName,
      @NonNull TextView unreadCount) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.description = description;
    this.divider = divider;
    this.messageTime = messageTime;
    this.receiverName = receiverName;
    this.receiverPhoto = receiverPhoto;
    this.receiverShortName = receiverShortName;
    this.unreadCount = unreadCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReceiverMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no container, no layout parameters from one,
    // and not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReceiverMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_receiver_message, parent, false);
    // addView on a null parent throws, so attachToParent true needs a container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReceiverMessageBinding bind(@NonNull View rootView) {
    int id;
    // The checks run in the order avatar, description, divider, messageTime, receiverName,
    // receiverPhoto, receiverShortName, unreadCount. With only unreadCount missing, seven lookups
    // succeed and the eighth breaks out.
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

      id = R.id.messageTime;
      TextView messageTime = ViewBindings.findChildViewById(rootView, id);
      if (messageTime == null) {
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

      id = R.id.unreadCount;
      TextView unreadCount = ViewBindings.findChildViewById(rootView, id);
      if (unreadCount == null) {
        break missingId;
      }

      // The root cast comes last, so a missing child is reported before a wrong root type would
      // be.
      return new ItemReceiverMessageBinding((ConstraintLayout) rootView, avatar, description,
          divider, messageTime, receiverName, receiverPhoto, receiverShortName, unreadCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
