/*
 * Binds a layout made of a single TextView. The root and the downloadTitle field hold the same
 * view, so bind performs no child lookup and has no missing-id case to report.
 */
package com.galtator.appmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galtator.appmarket.R;

public final class DownloadItemDownloadingTitleBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView downloadTitle;

  private DownloadItemDownloadingTitleBinding(@NonNull TextView rootView,
      @NonNull TextView downloadTitle) {
    this.rootView = rootView;
    this.downloadTitle = downloadTitle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadItemDownloadingTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadItemDownloadingTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.download_item_downloading_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadItemDownloadingTitleBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a null argument would produce a binding
    // whose root and downloadTitle are both null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView fails at this cast with ClassCastException. It is the only
    // type check this binding makes.
    TextView downloadTitle = (TextView) rootView;

    return new DownloadItemDownloadingTitleBinding((TextView) rootView, downloadTitle);
  }
}
