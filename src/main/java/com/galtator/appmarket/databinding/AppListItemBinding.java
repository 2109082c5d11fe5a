/*
 * Binds one app list row: a RoundImageView, a TextView, an AppDownloadProgressButton and a
 * ShapeTextView inside a ConstraintLayout root. inflate creates the row from
 * R.layout.app_list_item and passes it to bind. bind throws before construction if any of the four
 * children is missing, so a returned binding never holds a null child.
 */
package com.galtator.appmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lxj.androidktx.widget.RoundImageView;
import com.lxj.androidktx.widget.ShapeTextView;
import com.galtator.appmarket.R;
import com.galtator.appmarket.widget.AppDownloadProgressButton;

public final class AppListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundImageView appIcon;

  @NonNull
  public final TextView appName;

  @NonNull
  public final AppDownloadProgressButton buttonContainer;

  @NonNull
  public final ShapeTextView downloadDes;

  private AppListItemBinding(@NonNull ConstraintLayout rootView, @NonNull RoundImageView appIcon,
      @NonNull TextView appName, @NonNull AppDownloadProgressButton buttonContainer,
      @NonNull ShapeTextView downloadDes) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.appName = appName;
    this.buttonContainer = buttonContainer;
    this.downloadDes = downloadDes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent and attachToParent false, the row gets layout params from the parent yet stays
    // detached, leaving the adding to the caller. With attachToParent true, the row is added here,
    // and the parent must then be non-null.
    View root = inflater.inflate(R.layout.app_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.app_icon;
      RoundImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.app_name;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.button_container;
      // The lookup result is cast to the app's AppDownloadProgressButton at this assignment. A
      // different view type under button_container throws ClassCastException here instead of being
      // reported as missing.
      AppDownloadProgressButton buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.download_des;
      ShapeTextView downloadDes = ViewBindings.findChildViewById(rootView, id);
      if (downloadDes == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed. A root that is not a
      // ConstraintLayout is therefore detected last.
      return new AppListItemBinding((ConstraintLayout) rootView, appIcon, appName, buttonContainer,
          downloadDes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
