/*
 * Binds the item_nfc_branch layout, a ConstraintLayout root holding a logo image and two text
 * views named nfcName and tag. Either inflate path ends in bind, which finds each child by id in
 * order and throws on the first one absent. A returned instance therefore has every field set.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

public final class ItemNfcBranchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView nfcBranchLogo;

  @NonNull
  public final TextView nfcName;

  @NonNull
  public final TextView tag;

  private ItemNfcBranchBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView nfcBranchLogo, @NonNull TextView nfcName, @NonNull TextView tag) {
    this.rootView = rootView;
    this.nfcBranchLogo = nfcBranchLogo;
    this.nfcName = nfcName;
    this.tag = tag;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNfcBranchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNfcBranchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater, so attaching is a single separate addView
    // step. That step needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_nfc_branch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNfcBranchBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so after a break getResourceName reports the failing
    // view. For example, a layout lacking nfcName yields a message ending in that resource name.
    int id;
    missingId: {
      id = R.id.nfcBranchLogo;
      ImageView nfcBranchLogo = rootView.findViewById(id);
      if (nfcBranchLogo == null) {
        break missingId;
      }

      id = R.id.nfcName;
      TextView nfcName = rootView.findViewById(id);
      if (nfcName == null) {
        break missingId;
      }

      id = R.id.tag;
      TextView tag = rootView.findViewById(id);
      if (tag == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root is a ConstraintLayout.
      return new ItemNfcBranchBinding((ConstraintLayout) rootView, nfcBranchLogo, nfcName, tag);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
