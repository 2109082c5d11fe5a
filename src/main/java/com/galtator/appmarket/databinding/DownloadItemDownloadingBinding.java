/*
 * Binds one row of the download_item_downloading layout: an ImageView, a TextView, a
 * RoundImageView and an AppDownloadProgressButton in a ConstraintLayout root. Both inflate
 * overloads funnel into bind. bind finds each child by id, stops at the first missing one and
 * throws with its resource name, so a returned binding always has all four views. The progress
 * button is the same widget type that AppListItemBinding exposes.
 */
package com.galtator.appmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lxj.androidktx.widget.RoundImageView;
import com.galtator.appmarket.R;
import com.galtator.appmarket.widget.AppDownloadProgressButton;

public final class DownloadItemDownloadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cancelTask;

  @NonNull
  public final TextView downloadFileName;

  @NonNull
  public final RoundImageView fileIcon;

  @NonNull
  public final AppDownloadProgressButton progressButton;

  private DownloadItemDownloadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cancelTask, @NonNull TextView downloadFileName,
      @NonNull RoundImageView fileIcon, @NonNull AppDownloadProgressButton progressButton) {
    this.rootView = rootView;
    this.cancelTask = cancelTask;
    this.downloadFileName = downloadFileName;
    this.fileIcon = fileIcon;
    this.progressButton = progressButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadItemDownloadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadItemDownloadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always detaches first so that the layout root is what bind receives.
    // attachToParent then decides whether the row is added to the parent, which must be non-null
    // in that case.
    View root = inflater.inflate(R.layout.download_item_downloading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadItemDownloadingBinding bind(@NonNull View rootView) {
    int id;
    // The order of lookups is the order in which missing views are reported. If cancel_task is
    // absent, that is the name in the exception even when other ids are also missing.
    missingId: {
      id = R.id.cancel_task;
      ImageView cancelTask = ViewBindings.findChildViewById(rootView, id);
      if (cancelTask == null) {
        break missingId;
      }

      id = R.id.download_file_name;
      TextView downloadFileName = ViewBindings.findChildViewById(rootView, id);
      if (downloadFileName == null) {
        break missingId;
      }

      id = R.id.file_icon;
      RoundImageView fileIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileIcon == null) {
        break missingId;
      }

      id = R.id.progress_button;
      // The lookup result is cast to AppDownloadProgressButton at this assignment. A view of
      // another type under progress_button throws ClassCastException here rather than reaching the
      // missing-id message.
      AppDownloadProgressButton progressButton = ViewBindings.findChildViewById(rootView, id);
      if (progressButton == null) {
        break missingId;
      }

      // Construction happens only after all four lookups return non-null. No partially filled
      // binding ever escapes this method.
      return new DownloadItemDownloadingBinding((ConstraintLayout) rootView, cancelTask,
          downloadFileName, fileIcon, progressButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
