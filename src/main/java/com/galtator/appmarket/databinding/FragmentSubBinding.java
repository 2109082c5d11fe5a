/*
 * Wraps a layout whose ConstraintLayout root holds a CommonTabLayout and a ViewPager2, and exposes
 * both as fields. inflate builds the views and hands the root to bind. bind finds each child by id
 * in a fixed order and throws on the first one missing, so a returned binding has both views.
 */
package com.galtator.appmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.flyco.tablayout.CommonTabLayout;
import com.galtator.appmarket.R;

public final class FragmentSubBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonTabLayout tabTop;

  @NonNull
  public final ViewPager2 viewpager;

  private FragmentSubBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonTabLayout tabTop, @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.tabTop = tabTop;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root layout params from that
    // parent. The addView below then needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_sub, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is overwritten before each lookup. If tab_top is found but viewpager is not, id is left
      // at R.id.viewpager when the block is exited.
      id = R.id.tab_top;
      CommonTabLayout tabTop = ViewBindings.findChildViewById(rootView, id);
      if (tabTop == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager2 viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      return new FragmentSubBinding((ConstraintLayout) rootView, tabTop, viewpager);
    }
    // Turns the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
