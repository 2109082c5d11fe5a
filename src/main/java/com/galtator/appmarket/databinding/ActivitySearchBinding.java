/*
 * Binds the activity_search layout, whose thirteen required child views include an
 * AppCompatEditText, two ChipGroups with their title TextViews and ConstraintLayout sections, an
 * AppCompatImageView, two ImageViews and a FragmentContainerView. Entry goes through inflate,
 * which creates the tree from R.layout.activity_search, or through bind for a tree built
 * elsewhere. Both end in one pass of id lookups that either yields a binding with every field
 * non-null or throws. Callers then reach the views through the public final fields instead of
 * searching the tree themselves.
 */
package com.galtator.appmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;
import com.galtator.appmarket.R;

public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout actionBarContainer;

  @NonNull
  public final ChipGroup cgHistory;

  @NonNull
  public final ChipGroup cgHot;

  @NonNull
  public final ConstraintLayout clHotSearch;

  @NonNull
  public final ConstraintLayout clSearchHistory;

  /**
   * Only the FragmentContainerView itself is exposed. Nothing in this binding adds, replaces or
   * tracks fragments inside it.
   */
  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final ImageView iconDownload;

  @NonNull
  public final AppCompatImageView ivClearHistory;

  /**
   * The editable input of this screen is this AppCompatEditText. tvSearch further down is a plain
   * TextView, not an input field.
   */
  @NonNull
  public final AppCompatEditText searchView;

  @NonNull
  public final ImageView toolbarBack;

  @NonNull
  public final TextView tvHistoryTitle;

  @NonNull
  public final TextView tvHotTitle;

  @NonNull
  public final TextView tvSearch;

  private ActivitySearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionBarContainer, @NonNull ChipGroup cgHistory,
      @NonNull ChipGroup cgHot, @NonNull ConstraintLayout clHotSearch,
      @NonNull ConstraintLayout clSearchHistory,
      @NonNull FragmentContainerView fragmentContainer, @NonNull ImageView iconDownload,
      @NonNull AppCompatImageView ivClearHistory, @NonNull AppCompatEditText searchView,
      @NonNull ImageView toolbarBack, @NonNull TextView tvHistoryTitle, @NonNull TextView tvHotTitle,
      @NonNull TextView tvSearch) {
    this.rootView = rootView;
    this.actionBarContainer = actionBarContainer;
    this.cgHistory = cgHistory;
    this.cgHot = cgHot;
    this.clHotSearch = clHotSearch;
    this.clSearchHistory = clSearchHistory;
    this.fragmentContainer = fragmentContainer;
    this.iconDownload = iconDownload;
    this.ivClearHistory = ivClearHistory;
    this.searchView = searchView;
    this.toolbarBack = toolbarBack;
    this.tvHistoryTitle = tvHistoryTitle;
    this.tvHotTitle = tvHotTitle;
    this.tvSearch = tvSearch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout root and not the
    // parent. Attaching is done only by the addView call below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, which is alphabetical by id name, and stop at the first miss. A
    // layout lacking both cg_hot and tv_search therefore reports only cg_hot, and the later
    // lookups are never attempted.
    missingId: {
      id = R.id.action_bar_container;
      ConstraintLayout actionBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionBarContainer == null) {
        break missingId;
      }

      id = R.id.cg_history;
      ChipGroup cgHistory = ViewBindings.findChildViewById(rootView, id);
      if (cgHistory == null) {
        break missingId;
      }

      id = R.id.cg_hot;
      ChipGroup cgHot = ViewBindings.findChildViewById(rootView, id);
      if (cgHot == null) {
        break missingId;
      }

      id = R.id.cl_hot_search;
      ConstraintLayout clHotSearch = ViewBindings.findChildViewById(rootView, id);
      if (clHotSearch == null) {
        break missingId;
      }

      id = R.id.cl_search_history;
      ConstraintLayout clSearchHistory = ViewBindings.findChildViewById(rootView, id);
      if (clSearchHistory == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.icon_download;
      ImageView iconDownload = ViewBindings.findChildViewById(rootView, id);
      if (iconDownload == null) {
        break missingId;
      }

      id = R.id.iv_clear_history;
      AppCompatImageView ivClearHistory = ViewBindings.findChildViewById(rootView, id);
      if (ivClearHistory == null) {
        break missingId;
      }

      id = R.id.search_view;
      // The result is cast to AppCompatEditText at this assignment. If the view under search_view
      // is of another type, this line fails with ClassCastException rather than taking the
      // missing-id path.
      AppCompatEditText searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.toolbar_back;
      ImageView toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }

      id = R.id.tv_history_title;
      TextView tvHistoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryTitle == null) {
        break missingId;
      }

      id = R.id.tv_hot_title;
      TextView tvHotTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHotTitle == null) {
        break missingId;
      }

      id = R.id.tv_search;
      TextView tvSearch = ViewBindings.findChildViewById(rootView, id);
      if (tvSearch == null) {
        break missingId;
      }

      return new ActivitySearchBinding((ConstraintLayout) rootView, actionBarContainer, cgHistory,
          cgHot, clHotSearch, clSearchHistory, fragmentContainer, iconDownload, ivClearHistory,
          searchView, toolbarBack, tvHistoryTitle, tvHotTitle, tvSearch);
    }
    // getResourceName turns the failing integer id into its full resource name, so the exception
    // message identifies the view by name. This line runs only after a lookup has broken out of
    // the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
