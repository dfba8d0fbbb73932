/*
 * Binds the activity_message_list layout. inflate builds the view tree, bind looks up fourteen
 * child views by id, and the private constructor stores them with the root in final fields. Every
 * path ends in bind, which either returns a complete binding or throws, so a returned instance
 * never holds a null view. getRoot() gives the RelativeLayout root, and the public fields give the
 * action bar, message list, input box and buttons.
 */
package com.jalvodex.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvodex.message.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityMessageListBinding implements ViewBinding {
  /**
   * Root view handed to bind; private, reachable only through getRoot().
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout actionbar;

  @NonNull
  public final ImageButton addAttachment;

  @NonNull
  public final RecyclerView attachments;

  @NonNull
  public final ImageButton back;

  @NonNull
  public final FloatingActionButton fabScrollToBottom;

  @NonNull
  public final ConstraintLayout llSendMenu;

  @NonNull
  public final EditText messageText;

  @NonNull
  public final RelativeLayout receiverIcon;

  @NonNull
  public final TextView receiverName;

  @NonNull
  public final ImageView receiverPhoto;

  @NonNull
  public final TextView receiverShortName;

  @NonNull
  public final RecyclerView rvMessageList;

  @NonNull
  public final ImageButton sendMessage;

  @NonNull
  public final ImageButton update;

  /**
   * Private, so instances come only from bind, after every view was found.
   */
  private ActivityMessageListBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout actionbar, @NonNull ImageButton addAttachment,
      @NonNull RecyclerView attachments, @NonNull ImageButton back,
      @NonNull FloatingActionButton fabScrollToBottom, @NonNull ConstraintLayout llSendMenu,
      @NonNull EditText messageText, @NonNull RelativeLayout receiverIcon,
      @NonNull TextView receiverName, @NonNull ImageView receiverPhoto,
      @NonNull TextView receiverShortName, @NonNull RecyclerView rvMessageList,
      @NonNull ImageButton sendMessage, @NonNull ImageButton update) {
    this.rootView = rootView;
    this.actionbar = actionbar;
    this.addAttachment = addAttachment;
    this.attachments = attachments;
    this.back = back;
    this.fabScrollToBottom = fabScrollToBottom;
    this.llSendMenu = llSendMenu;
    this.messageText = messageText;
    this.receiverIcon = receiverIcon;
    this.receiverName = receiverName;
    this.receiverPhoto = receiverPhoto;
    this.receiverShortName = receiverShortName;
    this.rvMessageList = rvMessageList;
    this.sendMessage = sendMessage;
    this.update = update;
  }

  /**
   * Returns the same view that was passed to bind, typed as RelativeLayout.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMessageListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, so layout params come from parent when one is given, then adds the
    // root only on request. Passing attachToParent true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_message_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMessageListBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id still in "id".
    int id;
    missingId: {
      id = R.id.actionbar;
      ConstraintLayout actionbar = ViewBindings.findChildViewById(rootView, id);
      if (actionbar == null) {
        break missingId;
      }

      id = R.id.addAttachment;
      ImageButton addAttachment = ViewBindings.findChildViewById(rootView, id);
      if (addAttachment == null) {
        break missingId;
      }

      id = R.id.attachments;
      RecyclerView attachments = ViewBindings.findChildViewById(rootView, id);
      if (attachments == null) {
        break missingId;
      }

      id = R.id.back;
      ImageButton back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.fabScrollToBottom;
      FloatingActionButton fabScrollToBottom = ViewBindings.findChildViewById(rootView, id);
      if (fabScrollToBottom == null) {
        break missingId;
      }

      id = R.id.llSendMenu;
      ConstraintLayout llSendMenu = ViewBindings.findChildViewById(rootView, id);
      if (llSendMenu == null) {
        break missingId;
      }

      id = R.id.messageText;
      EditText messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.receiverIcon;
      RelativeLayout receiverIcon = ViewBindings.findChildViewById(rootView, id);
      if (receiverIcon == null) {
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

      id = R.id.rvMessageList;
      RecyclerView rvMessageList = ViewBindings.findChildViewById(rootView, id);
      if (rvMessageList == null) {
        break missingId;
      }

      id = R.id.sendMessage;
      ImageButton sendMessage = ViewBindings.findChildViewById(rootView, id);
      if (sendMessage == null) {
        break missingId;
      }

      id = R.id.update;
      ImageButton update = ViewBindings.findChildViewById(rootView, id);
      if (update == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the cast throws ClassCastException if
      // the root is not a RelativeLayout.
      return new ActivityMessageListBinding((RelativeLayout) rootView, actionbar, addAttachment,
          attachments, back, fabScrollToBottom, llSendMenu, messageText, receiverIcon,
          receiverName, receiverPhoto, receiverShortName, rvMessageList, sendMessage, update);
    }
    // Turns the numeric id left by the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a caller catching that type also catches a layout that
    // lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
