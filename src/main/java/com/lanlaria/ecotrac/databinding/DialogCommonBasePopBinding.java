/*
 * Binds a pop-up layout, R.layout.dialog_common_base_pop, made of three TextViews named cancelBtn,
 * msg and sureBtn. Its root is a RelativeLayout rather than the ConstraintLayout used elsewhere.
 * Inflation goes through bind, which finds the three ids in that order and throws, naming the
 * first missing id, before any instance exists.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

public final class DialogCommonBasePopBinding implements ViewBinding {
  /**
   * Because the root is a RelativeLayout, getRoot returns that type and bind casts to it; if the
   * layout's root type changes, that cast fails.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView cancelBtn;

  @NonNull
  public final TextView msg;

  @NonNull
  public final TextView sureBtn;

  private DialogCommonBasePopBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView cancelBtn, @NonNull TextView msg, @NonNull TextView sureBtn) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.msg = msg;
    this.sureBtn = sureBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommonBasePopBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is not attached and gets no layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommonBasePopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind receives the RelativeLayout root rather than the
    // parent.
    View root = inflater.inflate(R.layout.dialog_common_base_pop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommonBasePopBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cancelBtn;
      TextView cancelBtn = (TextView) rootView.findViewById(id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = (TextView) rootView.findViewById(id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.sureBtn;
      TextView sureBtn = (TextView) rootView.findViewById(id);
      if (sureBtn == null) {
        break missingId;
      }

      // Reached only after cancelBtn, msg and sureBtn are all found, in that order.
      return new DialogCommonBasePopBinding((RelativeLayout) rootView, cancelBtn, msg, sureBtn);
    }
    // Example: in a tree missing msg, the break leaves id at R.id.msg, sureBtn is never looked up,
    // and the message carries the resource name of msg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
