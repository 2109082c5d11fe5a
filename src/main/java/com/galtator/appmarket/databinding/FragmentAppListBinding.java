/*
 * Binds the fragment_app_list layout: a RecyclerView and a SmartRefreshLayout found beneath a
 * ConstraintLayout root. inflate creates the tree and passes it to bind. bind resolves the two
 * views by id and throws with the resource name of the first one absent.
 */
package com.galtator.appmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.galtator.appmarket.R;

public final class FragmentAppListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView appList;

  @NonNull
  public final SmartRefreshLayout srlAppList;

  private FragmentAppListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView appList, @NonNull SmartRefreshLayout srlAppList) {
    this.rootView = rootView;
    this.appList = appList;
    this.srlAppList = srlAppList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAppListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAppListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the return value the layout root, even when a parent is supplied
    // for layout params. Attaching happens only in the branch below, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_app_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAppListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // app_list is searched before srl_app_list. Each search covers every descendant of the root,
      // so a view nested inside another child is still found.
      id = R.id.app_list;
      RecyclerView appList = ViewBindings.findChildViewById(rootView, id);
      if (appList == null) {
        break missingId;
      }

      id = R.id.srl_app_list;
      SmartRefreshLayout srlAppList = ViewBindings.findChildViewById(rootView, id);
      if (srlAppList == null) {
        break missingId;
      }

      // Both child lookups have succeeded before this cast. A root that is not a ConstraintLayout
      // throws ClassCastException only at this last step.
      return new FragmentAppListBinding((ConstraintLayout) rootView, appList, srlAppList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
