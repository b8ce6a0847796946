/*
 * Binds the activity_default_scan layout. Its only required view is a ScanSurfaceView from the
 * zxing client package, held under a ConstraintLayout root. Callers inflate, read scanSurfaceView
 * and install getRoot.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.zxing.client.android.view.ScanSurfaceView;
import com.lanlaria.ecotrac.R;

public final class ActivityDefaultScanBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ScanSurfaceView scanSurfaceView;

  private ActivityDefaultScanBinding(@NonNull ConstraintLayout rootView,
      @NonNull ScanSurfaceView scanSurfaceView) {
    this.rootView = rootView;
    this.scanSurfaceView = scanSurfaceView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDefaultScanBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root receives no container layout params
    // until the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDefaultScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_default_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDefaultScanBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // With a single required view, the block either returns at once or breaks with id set to
    // scan_surface_view. That is the only id this binding can ever report as missing.
    missingId: {
      id = R.id.scan_surface_view;
      ScanSurfaceView scanSurfaceView = rootView.findViewById(id);
      if (scanSurfaceView == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a ConstraintLayout, before any
      // binding is returned.
      return new ActivityDefaultScanBinding((ConstraintLayout) rootView, scanSurfaceView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
