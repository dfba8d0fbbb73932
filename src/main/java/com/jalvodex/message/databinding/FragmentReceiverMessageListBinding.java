/*
 * Finds the quick photo button, the empty-state view and the list of the receiver message layout
 * once, and keeps them in final fields for typed access. inflate builds the layout, optionally
 * adds it to a parent, and passes the root to bind. bind checks the three views in a fixed order
 * and throws on the first one that is absent. Unlike the other two bindings, the root here is a
 * FrameLayout.
 */
package com.jalvodex.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.jalvodex.message.R;

/**
 * Typed references to the views of R.layout.fragment_receiver_message_list, whose root must be
 * a FrameLayout.
 */
public final class FragmentReceiverMessageListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton fabQuickPhoto;

  @NonNull
  public final View noData;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Private, so an instance exists only after bind has found every view.
   */
  private FragmentReceiverMessageListBinding(@NonNull FrameLayout rootView, @NonNull FloatingActionButton fabQuickPhoto, @NonNull View noData, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.fabQuickPhoto = fabQuickPhoto;
    this.noData = noData;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReceiverMessageListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReceiverMessageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false and the view is added by hand, so the layout params still
    // come from parent. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_receiver_message_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReceiverMessageListBinding bind(@NonNull View rootView) {
    // id holds the last id looked up, so on a break it names the missing view.
    int id;
    // The labelled block routes every failed lookup to one error path, so the constructor is
    // skipped.
    missingId: {
      id = R.id.fabQuickPhoto;
      // The lookup order decides which id is reported when several views are missing: the button
      // is checked first.
      FloatingActionButton fabQuickPhoto = ViewBindings.findChildViewById(rootView, id);
      if (fabQuickPhoto == null) {
        break missingId;
      }

      id = R.id.noData;
      View noData = ViewBindings.findChildViewById(rootView, id);
      if (noData == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a FrameLayout.
      return new FragmentReceiverMessageListBinding((FrameLayout) rootView, fabQuickPhoto, noData, recyclerView);
    }
    // getResourceName turns the numeric id into package:id/name text for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
