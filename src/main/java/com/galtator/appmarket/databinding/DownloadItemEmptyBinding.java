/*
 * Wraps the download_item_empty layout, a LinearLayout with no child views exposed. The binding
 * carries only its root.
 */
package com.galtator.appmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galtator.appmarket.R;

public final class DownloadItemEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private DownloadItemEmptyBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadItemEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadItemEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.download_item_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadItemEmptyBinding bind(@NonNull View rootView) {
    // A cast of null would pass silently. This check makes bind fail at once, so getRoot never
    // returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than LinearLayout fails at this cast with ClassCastException.
    return new DownloadItemEmptyBinding((LinearLayout) rootView);
  }
}
