/*
 * Binds the activity_new_photos layout. inflate creates the tree, bind finds five child views
 * (cancel and send texts, button panel, new-photo button and photo list), and the private
 * constructor stores them with the RelativeLayout root. A binding exists only if all five were
 * found; otherwise bind throws, naming the first missing id.
 */
package com.jalvodex.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvodex.message.R;

public final class ActivityNewPhotosBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final LinearLayout llButtonPanel;

  @NonNull
  public final ImageButton newPhoto;

  @NonNull
  public final RecyclerView rvPhotos;

  @NonNull
  public final TextView send;

  /**
   * Private; reached only from bind after every lookup succeeded.
   */
  private ActivityNewPhotosBinding(@NonNull RelativeLayout rootView, @NonNull TextView cancel,
      @NonNull LinearLayout llButtonPanel, @NonNull ImageButton newPhoto,
      @NonNull RecyclerView rvPhotos, @NonNull TextView send) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.llButtonPanel = llButtonPanel;
    this.newPhoto = newPhoto;
    this.rvPhotos = rvPhotos;
    this.send = send;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewPhotosBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewPhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added to parent only on request; true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_new_photos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewPhotosBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id still in "id".
    int id;
    missingId: {
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.ll_button_panel;
      LinearLayout llButtonPanel = ViewBindings.findChildViewById(rootView, id);
      if (llButtonPanel == null) {
        break missingId;
      }

      id = R.id.newPhoto;
      ImageButton newPhoto = ViewBindings.findChildViewById(rootView, id);
      if (newPhoto == null) {
        break missingId;
      }

      id = R.id.rv_photos;
      RecyclerView rvPhotos = ViewBindings.findChildViewById(rootView, id);
      if (rvPhotos == null) {
        break missingId;
      }

      id = R.id.send;
      TextView send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
      return new ActivityNewPhotosBinding((RelativeLayout) rootView, cancel, llButtonPanel,
          newPhoto, rvPhotos, send);
    }
    // Resolves the id of the failed lookup to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
