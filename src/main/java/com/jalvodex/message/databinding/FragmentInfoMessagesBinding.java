/*
 * Finds each required child of the info messages layout once and keeps it in a final field, so
 * callers work with typed views instead of repeated lookups. inflate builds the layout, optionally
 * adds it to a parent, and hands the root to bind. bind looks up the views in a fixed order and
 * throws on the first one that is absent.
 */
package com.jalvodex.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvodex.message.R;

/**
 * Typed references to the views of R.layout.fragment_info_messages, whose root must be a
 * LinearLayout.
 */
public final class FragmentInfoMessagesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View noData;

  @NonNull
  public final RecyclerView rvInfoMessages;

  @NonNull
  public final SearchView svInfoMessages;

  /**
   * Private, so an instance exists only after bind has found every view.
   */
  private FragmentInfoMessagesBinding(@NonNull LinearLayout rootView, @NonNull View noData, @NonNull RecyclerView rvInfoMessages, @NonNull SearchView svInfoMessages) {
    this.rootView = rootView;
    this.noData = noData;
    this.rvInfoMessages = rvInfoMessages;
    this.svInfoMessages = svInfoMessages;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInfoMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInfoMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always passed false and the view is added by hand afterwards, so the layout
    // params still come from parent. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.fragment_info_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInfoMessagesBinding bind(@NonNull View rootView) {
    // id holds the last id looked up, so on a break it names the missing view.
    int id;
    // The labelled block lets each failed lookup jump to a single error path, skipping the
    // constructor.
    missingId: {
      id = R.id.noData;
      // A null result means the inflated layout has no view with this id below the root.
      View noData = ViewBindings.findChildViewById(rootView, id);
      if (noData == null) {
        break missingId;
      }

      id = R.id.rvInfoMessages;
      RecyclerView rvInfoMessages = ViewBindings.findChildViewById(rootView, id);
      if (rvInfoMessages == null) {
        break missingId;
      }

      id = R.id.svInfoMessages;
      SearchView svInfoMessages = ViewBindings.findChildViewById(rootView, id);
      if (svInfoMessages == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentInfoMessagesBinding((LinearLayout) rootView, noData, rvInfoMessages, svInfoMessages);
    }
    // getResourceName turns the numeric id into its package:id/name form, so the message names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
