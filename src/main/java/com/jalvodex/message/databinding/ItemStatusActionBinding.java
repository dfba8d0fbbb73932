/*
 * Binds the item_status_action layout, a LinearLayout root containing one TextView with ID
 * actionName. inflate creates the tree, and bind finds that single child, throwing if it is
 * absent.
 */
package com.jalvodex.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvodex.message.R;

public final class ItemStatusActionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actionName;

  private ItemStatusActionBinding(@NonNull LinearLayout rootView, @NonNull TextView actionName) {
    this.rootView = rootView;
    this.actionName = actionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStatusActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStatusActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the LinearLayout root for bind rather than
    // the parent.
    View root = inflater.inflate(R.layout.item_status_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStatusActionBinding bind(@NonNull View rootView) {
    int id;
    // With one lookup, id can only be actionName when the block is left.
    missingId: {
      id = R.id.actionName;
      TextView actionName = ViewBindings.findChildViewById(rootView, id);
      if (actionName == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast.
      return new ItemStatusActionBinding((LinearLayout) rootView, actionName);
    }
    // Resolves the ID to its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
