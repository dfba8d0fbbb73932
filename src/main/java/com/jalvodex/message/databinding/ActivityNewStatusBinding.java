/*
 * Binds the activity_new_status layout, whose root is a ConstraintLayout. inflate creates the
 * tree, and bind finds six child views: delete button, divider, status list, save button, search
 * box and status-action text. The private constructor stores them with the root. bind either
 * returns a binding with every view non-null or throws, naming the first id it did not find.
 */
package com.jalvodex.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvodex.message.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityNewStatusBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton delete;

  /**
   * Typed as plain View, so any view class placed in the layout under this id is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView rvStatuses;

  @NonNull
  public final MaterialButton save;

  @NonNull
  public final EditText search;

  @NonNull
  public final TextView statusAction;

  /**
   * Private; created only by bind once all six views are found.
   */
  private ActivityNewStatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton delete, @NonNull View divider, @NonNull RecyclerView rvStatuses,
      @NonNull MaterialButton save, @NonNull EditText search, @NonNull TextView statusAction) {
    this.rootView = rootView;
    this.delete = delete;
    this.divider = divider;
    this.rvStatuses = rvStatuses;
    this.save = save;
    this.search = search;
    this.statusAction = statusAction;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added to parent only on request; true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_new_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewStatusBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id still in "id".
    int id;
    missingId: {
      id = R.id.delete;
      ImageButton delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.rvStatuses;
      RecyclerView rvStatuses = ViewBindings.findChildViewById(rootView, id);
      if (rvStatuses == null) {
        break missingId;
      }

      id = R.id.save;
      MaterialButton save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.search;
      EditText search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.statusAction;
      TextView statusAction = ViewBindings.findChildViewById(rootView, id);
      if (statusAction == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActivityNewStatusBinding((ConstraintLayout) rootView, delete, divider, rvStatuses,
          save, search, statusAction);
    }
    // Resolves the id of the failed lookup to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
