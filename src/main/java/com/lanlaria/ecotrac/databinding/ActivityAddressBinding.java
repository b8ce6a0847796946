/*
 * Binds the activity_address layout, exposing an ImageView, a SwipeRecyclerView, a plain View
 * named spiltL and a Toolbar under a ConstraintLayout root. Both inflate overloads feed bind,
 * which resolves the four views in declaration order. It either builds the binding or throws an
 * exception naming the first absent id. Callers then read the final fields and pass getRoot to
 * whatever hosts the layout.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jessehu.swiperecyclerview.SwipeRecyclerView;
import com.lanlaria.ecotrac.R;

public final class ActivityAddressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final SwipeRecyclerView rvAddress;

  /**
   * Held as a bare View, so any view class carrying this id is accepted; bind only checks that it
   * is present.
   */
  @NonNull
  public final View spiltL;

  @NonNull
  public final Toolbar toolbar;

  private ActivityAddressBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivAdd,
      @NonNull SwipeRecyclerView rvAddress, @NonNull View spiltL, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.ivAdd = ivAdd;
    this.rvAddress = rvAddress;
    this.spiltL = spiltL;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView below so the inflater returns the layout root rather than
    // the parent, and bind searches the intended tree.
    View root = inflater.inflate(R.layout.activity_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddressBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.iv_add;
      ImageView ivAdd = rootView.findViewById(id);
      if (ivAdd == null) {
        break missingId;
      }

      id = R.id.rv_address;
      // The generic findViewById result is cast to SwipeRecyclerView on assignment, so an id
      // attached to a different view class fails with ClassCastException, not with the
      // missing-view message.
      SwipeRecyclerView rvAddress = rootView.findViewById(id);
      if (rvAddress == null) {
        break missingId;
      }

      id = R.id.spiltL;
      View spiltL = rootView.findViewById(id);
      if (spiltL == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null views; the root cast throws if the
      // layout's top element is not a ConstraintLayout.
      return new ActivityAddressBinding((ConstraintLayout) rootView, ivAdd, rvAddress, spiltL,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
