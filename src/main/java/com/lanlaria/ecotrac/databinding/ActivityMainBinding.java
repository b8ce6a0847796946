/*
 * Typed handle on the main screen's views. Both inflate overloads hand the inflated root to bind,
 * which looks up the container, both radio buttons and the group in that order. It builds the
 * binding only when all four exist.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

/**
 * Holds the views of R.layout.activity_main: the bottom tabs; fragments go into fl_container.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flContainer;

  @NonNull
  public final RadioButton rbHome;

  @NonNull
  public final RadioButton rbMine;

  @NonNull
  public final RadioGroup rgBottom;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout flContainer, @NonNull RadioButton rbHome, @NonNull RadioButton rbMine, @NonNull RadioGroup rgBottom) {
    this.rootView = rootView;
    this.flContainer = flContainer;
    this.rbHome = rbHome;
    this.rbMine = rbMine;
    this.rgBottom = rgBottom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached root; attaching is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, so the inflated root, not parent, comes back for bind.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // A null parent together with attachToParent true fails on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If rb_home and rg_bottom were both absent, id would still hold R.id.rb_home when the block
    // is left, because rb_home is looked up earlier.
    missingId: {
      id = R.id.fl_container;
      FrameLayout flContainer = (FrameLayout) rootView.findViewById(id);
      if (flContainer == null) {
        break missingId;
      }

      id = R.id.rb_home;
      RadioButton rbHome = (RadioButton) rootView.findViewById(id);
      if (rbHome == null) {
        break missingId;
      }

      id = R.id.rb_mine;
      RadioButton rbMine = (RadioButton) rootView.findViewById(id);
      if (rbMine == null) {
        break missingId;
      }

      id = R.id.rg_bottom;
      RadioGroup rgBottom = (RadioGroup) rootView.findViewById(id);
      if (rgBottom == null) {
        break missingId;
      }

      // Fails with ClassCastException unless activity_main's root element is a ConstraintLayout.
      return new ActivityMainBinding((ConstraintLayout) rootView, flContainer, rbHome, rbMine, rgBottom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking a required id fails here, not later through a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
