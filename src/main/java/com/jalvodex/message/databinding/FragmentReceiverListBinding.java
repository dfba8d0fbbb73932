/*
 * Finds each required child of the receiver list layout once and keeps it in a final field for
 * typed access. inflate builds the layout, optionally adds it to a parent, and passes the root to
 * bind. bind checks the views in a fixed order and throws on the first one that is missing. The
 * searchView field is the AppCompat SearchView, not the framework one.
 */
package com.jalvodex.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvodex.message.R;

/**
 * Typed references to the views of R.layout.fragment_receiver_list, whose root must be a
 * LinearLayout.
 */
public final class FragmentReceiverListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View noData;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SearchView searchView;

  /**
   * Private, so an instance exists only after bind has found all three views.
   */
  private FragmentReceiverListBinding(@NonNull LinearLayout rootView, @NonNull View noData, @NonNull RecyclerView recyclerView, @NonNull SearchView searchView) {
    this.rootView = rootView;
    this.noData = noData;
    this.recyclerView = recyclerView;
    this.searchView = searchView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReceiverListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReceiverListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always passed false and the view is attached by hand, so parent still
    // supplies the layout params. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_receiver_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReceiverListBinding bind(@NonNull View rootView) {
    // id holds the last id looked up, so on a break it names the missing view.
    int id;
    // The labelled block sends each failed lookup to one error path and skips the constructor.
    missingId: {
      id = R.id.noData;
      // A null result means the layout lacks a view with this id under the root.
      View noData = ViewBindings.findChildViewById(rootView, id);
      if (noData == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentReceiverListBinding((LinearLayout) rootView, noData, recyclerView, searchView);
    }
    // The numeric id becomes its package:id/name form, so the exception names the view that is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
