/*
 * Binds the item_select_pic layout, a ConstraintLayout root with a single image view named pic;
 * inflate creates the views and bind checks and wraps them.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

public final class ItemSelectPicBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView pic;

  private ItemSelectPicBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView pic) {
    this.rootView = rootView;
    this.pic = pic;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectPicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectPicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching. A true attachToParent adds the root here instead
    // and then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_select_pic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectPicBinding bind(@NonNull View rootView) {
    // With only one child to find, a plain check stands in for a labeled block: a missing pic
    // throws NullPointerException carrying its resource name.
    ImageView pic = rootView.findViewById(R.id.pic);
    if (pic == null) {
      String missingId = rootView.getResources().getResourceName(R.id.pic);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Throws ClassCastException if the root is not a ConstraintLayout.
    return new ItemSelectPicBinding((ConstraintLayout) rootView, pic);
  }
}
