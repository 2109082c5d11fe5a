/*
 * Binds a progress-button layout of a ProgressBar and two TextViews that are inflated straight
 * into a container the caller supplies. Unlike a layout with its own root, the root here is that
 * container, so getRoot returns the parent passed to inflate. bind resolves the three children by
 * id and throws if any is missing.
 */
package com.galtator.appmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.appmarket.R;

import java.util.Objects;

public final class ViewProgressButtonBinding implements ViewBinding {
  /**
   * Typed as a plain View because it holds whatever container the layout was inflated into.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ProgressBar currentProgress;

  @NonNull
  public final TextView progressStatus;

  @NonNull
  public final TextView progressSubtitle;

  private ViewProgressButtonBinding(@NonNull View rootView, @NonNull ProgressBar currentProgress,
      @NonNull TextView progressStatus, @NonNull TextView progressSubtitle) {
    this.rootView = rootView;
    this.currentProgress = currentProgress;
    this.progressStatus = progressStatus;
    this.progressSubtitle = progressSubtitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProgressButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with a NullPointerException whose message is "parent" when no container is given.
    Objects.requireNonNull(parent, "parent");
    // This inflate overload attaches the inflated views to parent, so bind searches parent itself.
    inflater.inflate(R.layout.view_progress_button, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewProgressButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run current_progress, progress_status, progress_subtitle. The first missing one is
      // the id named in the exception.
      id = R.id.current_progress;
      ProgressBar currentProgress = ViewBindings.findChildViewById(rootView, id);
      if (currentProgress == null) {
        break missingId;
      }

      id = R.id.progress_status;
      TextView progressStatus = ViewBindings.findChildViewById(rootView, id);
      if (progressStatus == null) {
        break missingId;
      }

      id = R.id.progress_subtitle;
      TextView progressSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (progressSubtitle == null) {
        break missingId;
      }

      return new ViewProgressButtonBinding(rootView, currentProgress, progressStatus,
          progressSubtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
