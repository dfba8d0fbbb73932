/*
 * Binds the update screen's version text, changes text, button and progress bar. inflate creates
 * the view tree and passes it to bind. bind finds each child by ID and either returns a fully set
 * binding or throws for the first view it couldn't find.
 */
package com.jalvodex.documentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvodex.documentation.R;

/**
 * Holds the views of activity_update. Every field is non-null once built, because bind throws
 * rather than leave one unset.
 */
public final class ActivityUpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAppVer;

  @NonNull
  public final TextView txtChanges;

  @NonNull
  public final Button update;

  @NonNull
  public final ProgressBar updateProgress;

  private ActivityUpdateBinding(@NonNull LinearLayout rootView, @NonNull TextView tvAppVer,
      @NonNull TextView txtChanges, @NonNull Button update, @NonNull ProgressBar updateProgress) {
    this.rootView = rootView;
    this.tvAppVer = tvAppVer;
    this.txtChanges = txtChanges;
    this.update = update;
    this.updateProgress = updateProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's XML layout params have no container to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against the parent but not attached by the inflater, so the parent's
    // layout params apply. The view is then attached manually. attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpdateBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labelled block with id naming the missing view, and
    // control falls to the throw. The lookups run in order, so only the first absent view appears
    // in the message.
    missingId: {
      id = R.id.tvAppVer;
      TextView tvAppVer = ViewBindings.findChildViewById(rootView, id);
      if (tvAppVer == null) {
        break missingId;
      }

      id = R.id.txtChanges;
      TextView txtChanges = ViewBindings.findChildViewById(rootView, id);
      if (txtChanges == null) {
        break missingId;
      }

      id = R.id.update;
      Button update = ViewBindings.findChildViewById(rootView, id);
      if (update == null) {
        break missingId;
      }

      id = R.id.updateProgress;
      ProgressBar updateProgress = ViewBindings.findChildViewById(rootView, id);
      if (updateProgress == null) {
        break missingId;
      }

      // The layout's root has to be a LinearLayout, or this cast fails.
      return new ActivityUpdateBinding((LinearLayout) rootView, tvAppVer, txtChanges, update,
          updateProgress);
    }
    // The resource name, not the bare integer, makes the exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
