/*
 * Binds a dialog layout of four TextViews, a title, a message, and cancel and confirm entries, on
 * a ConstraintLayout root. The inflate overloads build the tree and delegate to bind. bind looks
 * the ids up in the order message, messageTitle, tv_cancel, tv_confirm and throws a
 * NullPointerException naming the first missing one. The class only holds view references; it sets
 * no click handling and shows no dialog.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

public final class DialogAlipayUnbindingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView messageTitle;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  private DialogAlipayUnbindingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView message, @NonNull TextView messageTitle, @NonNull TextView tvCancel,
      @NonNull TextView tvConfirm) {
    this.rootView = rootView;
    this.message = message;
    this.messageTitle = messageTitle;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAlipayUnbindingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root is left detached and gets no layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAlipayUnbindingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attaching off, the inflater returns the dialog's own root, not the parent, which bind
    // needs for its ConstraintLayout cast.
    View root = inflater.inflate(R.layout.dialog_alipay_unbinding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can also wrap a tree inflated elsewhere, as long as its root is a ConstraintLayout and all
   * four ids resolve to TextViews.
   */
  @NonNull
  public static DialogAlipayUnbindingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.message;
      TextView message = (TextView) rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.messageTitle;
      TextView messageTitle = (TextView) rootView.findViewById(id);
      if (messageTitle == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = (TextView) rootView.findViewById(id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = (TextView) rootView.findViewById(id);
      if (tvConfirm == null) {
        break missingId;
      }

      // Reached only when all four lookups returned a view.
      return new DialogAlipayUnbindingBinding((ConstraintLayout) rootView, message, messageTitle,
          tvCancel, tvConfirm);
    }
    // getResourceName gives the full name of the missing id, so the message points at the resource
    // entry rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
