/*
 * Binds the activity_message_location layout. inflate creates the tree, and bind finds four child
 * views (send button, fragment container, toolbar and info text) and stores them with the
 * RelativeLayout root. bind either returns a binding whose views are all non-null or throws,
 * naming the first id it could not find.
 */
package com.jalvodex.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvodex.message.R;

public final class ActivityMessageLocationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btSendLocation;

  @NonNull
  public final FrameLayout fragmentMessageLocation;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvInfo;

  /**
   * Private; only bind creates instances, once all four views exist.
   */
  private ActivityMessageLocationBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btSendLocation, @NonNull FrameLayout fragmentMessageLocation,
      @NonNull Toolbar toolbar, @NonNull TextView tvInfo) {
    this.rootView = rootView;
    this.btSendLocation = btSendLocation;
    this.fragmentMessageLocation = fragmentMessageLocation;
    this.toolbar = toolbar;
    this.tvInfo = tvInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMessageLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessageLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added to parent afterwards only when asked; passing attachToParent
    // true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_message_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMessageLocationBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id still in "id".
    int id;
    missingId: {
      id = R.id.btSendLocation;
      Button btSendLocation = ViewBindings.findChildViewById(rootView, id);
      if (btSendLocation == null) {
        break missingId;
      }

      id = R.id.fragmentMessageLocation;
      FrameLayout fragmentMessageLocation = ViewBindings.findChildViewById(rootView, id);
      if (fragmentMessageLocation == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a RelativeLayout.
      return new ActivityMessageLocationBinding((RelativeLayout) rootView, btSendLocation,
          fragmentMessageLocation, toolbar, tvInfo);
    }
    // Converts the id of the failed lookup into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
