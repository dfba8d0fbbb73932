/*
 * Binds the item_info_message layout, rooted at a RelativeLayout, to typed fields, including a
 * nested MessageFileViewBinding for the child with ID file. bind checks each child by ID in order,
 * binds the file child through MessageFileViewBinding.bind, and builds the binding only if nothing
 * is missing.
 */
package com.jalvodex.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvodex.message.R;

public final class ItemInfoMessageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout background;

  /**
   * Wraps the child found under ID file instead of exposing it as a plain View.
   */
  @NonNull
  public final MessageFileViewBinding file;

  @NonNull
  public final ImageView isNew;

  /**
   * Not looked up by ID: bind sets it to the root itself, so parent and getRoot() return the same
   * RelativeLayout.
   */
  @NonNull
  public final RelativeLayout parent;

  @NonNull
  public final TextView text;

  private ItemInfoMessageBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout background, @NonNull MessageFileViewBinding file,
      @NonNull ImageView isNew, @NonNull RelativeLayout parent, @NonNull TextView text) {
    this.rootView = rootView;
    this.background = background;
    this.file = file;
    this.isNew = isNew;
    this.parent = parent;
    this.text = text;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInfoMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInfoMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_info_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInfoMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.background;
      LinearLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.file;
      View file = ViewBindings.findChildViewById(rootView, id);
      if (file == null) {
        break missingId;
      }
      // MessageFileViewBinding.bind runs here, before isNew and text are checked, so it is called
      // even when one of those later children turns out to be missing.
      MessageFileViewBinding binding_file = MessageFileViewBinding.bind(file);

      id = R.id.isNew;
      ImageView isNew = ViewBindings.findChildViewById(rootView, id);
      if (isNew == null) {
        break missingId;
      }

      // The root doubles as the parent field, so this step has no ID and can never trigger the
      // missing-view error.
      RelativeLayout parent = (RelativeLayout) rootView;

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new ItemInfoMessageBinding((RelativeLayout) rootView, background, binding_file, isNew,
          parent, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
