/*
 * Inflates the dialog_update_height layout and binds its root ConstraintLayout, an EditText
 * etHeight, a LinearLayout etNickname and three TextViews. Both inflate overloads pass through
 * bind, which checks five IDs in a fixed order and throws on the first absent one. A built
 * instance therefore never holds a null view. The fields are final and set only in the private
 * constructor.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

public final class DialogUpdateHeightBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etHeight;

  /**
   * Bound from the et_nickname ID but typed as LinearLayout; the cast in bind requires that type
   * in this layout.
   */
  @NonNull
  public final LinearLayout etNickname;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvTitle;

  private DialogUpdateHeightBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etHeight,
      @NonNull LinearLayout etNickname, @NonNull TextView tvCancel, @NonNull TextView tvConfirm,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.etHeight = etHeight;
    this.etNickname = etNickname;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateHeightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateHeightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching returns the new root with the parent's layout
    // params. addView then attaches it only when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_update_height, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateHeightBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.et_height;
      EditText etHeight = (EditText) rootView.findViewById(id);
      if (etHeight == null) {
        break missingId;
      }

      // A layout that gives this ID to a view that is not a LinearLayout throws ClassCastException
      // here instead of the missing-view message.
      id = R.id.et_nickname;
      LinearLayout etNickname = (LinearLayout) rootView.findViewById(id);
      if (etNickname == null) {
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

      id = R.id.tv_title;
      TextView tvTitle = (TextView) rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      return new DialogUpdateHeightBinding((ConstraintLayout) rootView, etHeight, etNickname,
          tvCancel, tvConfirm, tvTitle);
    }
    // For example, with et_height and et_nickname present but tv_cancel missing, id is
    // R.id.tv_cancel here and the message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
