/*
 * Inflates the dialog_fragment_nfc_scan layout and holds typed references to its root
 * ConstraintLayout, one ImageButton and two ImageViews. Both inflate overloads end in bind, which
 * looks the children up by ID in a fixed order and then either builds the holder or throws.
 * Because the constructor is private and only bind calls it, no instance can exist with a missing
 * child. The root is reached through getRoot and the children through the public final fields.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

public final class DialogFragmentNfcScanBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton ivClose;

  @NonNull
  public final ImageView ivCloseScan;

  @NonNull
  public final ImageView ivLoading;

  private DialogFragmentNfcScanBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton ivClose, @NonNull ImageView ivCloseScan, @NonNull ImageView ivLoading) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivCloseScan = ivCloseScan;
    this.ivLoading = ivLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentNfcScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentNfcScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater derive layout params for the root while
    // still returning the root itself. Attaching happens only in the addView below, which throws
    // NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.dialog_fragment_nfc_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentNfcScanBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.iv_close;
      ImageButton ivClose = (ImageButton) rootView.findViewById(id);
      if (ivClose == null) {
        // Leaves the block with id still equal to R.id.iv_close, so the exception below names that
        // view.
        break missingId;
      }

      id = R.id.iv_close_scan;
      ImageView ivCloseScan = (ImageView) rootView.findViewById(id);
      if (ivCloseScan == null) {
        break missingId;
      }

      id = R.id.iv_loading;
      ImageView ivLoading = (ImageView) rootView.findViewById(id);
      if (ivLoading == null) {
        break missingId;
      }

      return new DialogFragmentNfcScanBinding((ConstraintLayout) rootView, ivClose, ivCloseScan,
          ivLoading);
    }
    // Reached only through a break. For example, a layout lacking iv_loading yields a message
    // ending in its resource name, in the form package:id/iv_loading.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
