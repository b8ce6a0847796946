/*
 * Binds the scan screen layout, R.layout.activity_scan, whose ConstraintLayout root holds a
 * DMSDetectorView and a RecyclerView. bind looks both up by id, detView first, and throws
 * NullPointerException naming the first id not found. Both inflate overloads go through bind, so
 * every instance has both fields set.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.talbemex.dis.DMSDetectorView;
import com.lanlaria.ecotrac.R;

public final class ActivityScanBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DMSDetectorView detView;

  @NonNull
  public final RecyclerView scanResult;

  private ActivityScanBinding(@NonNull ConstraintLayout rootView, @NonNull DMSDetectorView detView,
      @NonNull RecyclerView scanResult) {
    this.rootView = rootView;
    this.detView = detView;
    this.scanResult = scanResult;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root; attaching, when asked for, happens next and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.detView;
      // The cast requires the view under this id to be a DMSDetectorView or a subclass; any other
      // type throws ClassCastException.
      DMSDetectorView detView = (DMSDetectorView) rootView.findViewById(id);
      if (detView == null) {
        break missingId;
      }

      id = R.id.scan_result;
      RecyclerView scanResult = (RecyclerView) rootView.findViewById(id);
      if (scanResult == null) {
        break missingId;
      }

      // Casting rootView here means bind also fails for a tree that has both ids but whose root is
      // not a ConstraintLayout.
      return new ActivityScanBinding((ConstraintLayout) rootView, detView, scanResult);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
