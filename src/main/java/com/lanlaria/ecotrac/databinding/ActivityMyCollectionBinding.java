/*
 * Typed handle on activity_my_collection: a SwipeRecyclerView, a search EditText and a toolbar.
 * inflate builds the layout and bind resolves the three ids in the order collections, search,
 * toolbar. It builds the binding only when all three exist.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jessehu.swiperecyclerview.SwipeRecyclerView;
import com.lanlaria.ecotrac.R;

/**
 * Holds the views of R.layout.activity_my_collection. bind fails unless every view is present.
 */
public final class ActivityMyCollectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwipeRecyclerView collections;

  @NonNull
  public final EditText search;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private so that a binding exists only after bind has found every view.
   */
  private ActivityMyCollectionBinding(@NonNull ConstraintLayout rootView, @NonNull SwipeRecyclerView collections, @NonNull EditText search, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.collections = collections;
    this.search = search;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the layout root that bind expects.
    View root = inflater.inflate(R.layout.activity_my_collection, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyCollectionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Missing search and toolbar together leave the block with id equal to R.id.search, the
    // earlier lookup.
    missingId: {
      id = R.id.collections;
      // The cast throws ClassCastException if the id belongs to a view that is not a
      // SwipeRecyclerView.
      SwipeRecyclerView collections = (SwipeRecyclerView) rootView.findViewById(id);
      if (collections == null) {
        break missingId;
      }

      id = R.id.search;
      EditText search = (EditText) rootView.findViewById(id);
      if (search == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new ActivityMyCollectionBinding((ConstraintLayout) rootView, collections, search, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
