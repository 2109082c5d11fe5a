/*
 * Holds typed references to the views of the activity_download layout: a LinearLayout root with a
 * SwitchCompat, a CommonTabLayout, an ImageView and a ViewPager2. Both inflate overloads end in
 * bind, which looks up each child by id and either returns a binding with every field set or
 * throws. The fields are final and set once, so a binding stays tied to the view tree it was built
 * from.
 */
package com.galtator.appmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.flyco.tablayout.CommonTabLayout;
import com.galtator.appmarket.R;

public final class ActivityDownloadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat autoDeletePackage;

  @NonNull
  public final CommonTabLayout tabLayout;

  @NonNull
  public final ImageView toolbarBack;

  @NonNull
  public final ViewPager2 viewpager;

  private ActivityDownloadBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat autoDeletePackage, @NonNull CommonTabLayout tabLayout,
      @NonNull ImageView toolbarBack, @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.autoDeletePackage = autoDeletePackage;
    this.tabLayout = tabLayout;
    this.toolbarBack = toolbarBack;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false even when a parent is given. The parent still
    // supplies layout params, and attaching by hand afterwards keeps the returned view the layout
    // root rather than the parent, which LayoutInflater returns when it attaches. With
    // attachToParent true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDownloadBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a null result breaks out with id naming that
    // view. If both tab_layout and viewpager were absent, only tab_layout would be reported.
    missingId: {
      id = R.id.auto_delete_package;
      SwitchCompat autoDeletePackage = ViewBindings.findChildViewById(rootView, id);
      if (autoDeletePackage == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      CommonTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_back;
      ImageView toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager2 viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      return new ActivityDownloadBinding((LinearLayout) rootView, autoDeletePackage, tabLayout,
          toolbarBack, viewpager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
