/*
 * Binds the activity_main layout: a ConstraintLayout root holding another ConstraintLayout, an
 * ImageView, an AppCompatTextView, a bottom CommonTabLayout and a ViewPager2. inflate builds the
 * tree from R.layout.activity_main and hands its root to bind. bind resolves the five children by
 * id in a fixed order and constructs the binding only when every one is found, otherwise it throws
 * with the missing view's resource name.
 */
package com.galtator.appmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.flyco.tablayout.CommonTabLayout;
import com.galtator.appmarket.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout actionBarContainer;

  @NonNull
  public final ImageView iconDownload;

  @NonNull
  public final CommonTabLayout tabBottom;

  @NonNull
  public final AppCompatTextView tvSearch;

  @NonNull
  public final ViewPager2 viewpager;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionBarContainer, @NonNull ImageView iconDownload,
      @NonNull CommonTabLayout tabBottom, @NonNull AppCompatTextView tvSearch,
      @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.actionBarContainer = actionBarContainer;
    this.iconDownload = iconDownload;
    this.tabBottom = tabBottom;
    this.tvSearch = tvSearch;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToRoot false lets the root take the parent's layout
    // params while the inflater still returns the layout root. The one-argument inflate passes a
    // null parent, so the root gets no parent-derived params.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block is the single failure exit. Any null lookup breaks out with id still set,
    // skips the constructor and reaches the throw below.
    missingId: {
      id = R.id.action_bar_container;
      ConstraintLayout actionBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionBarContainer == null) {
        break missingId;
      }

      id = R.id.icon_download;
      ImageView iconDownload = ViewBindings.findChildViewById(rootView, id);
      if (iconDownload == null) {
        break missingId;
      }

      id = R.id.tab_bottom;
      CommonTabLayout tabBottom = ViewBindings.findChildViewById(rootView, id);
      if (tabBottom == null) {
        break missingId;
      }

      id = R.id.tv_search;
      AppCompatTextView tvSearch = ViewBindings.findChildViewById(rootView, id);
      if (tvSearch == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager2 viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout. A root of another type fails
      // here with ClassCastException, after all child lookups have already succeeded.
      return new ActivityMainBinding((ConstraintLayout) rootView, actionBarContainer, iconDownload,
          tabBottom, tvSearch, viewpager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
