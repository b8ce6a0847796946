/*
 * Inflates the dialog_update_pwd layout and binds its root ConstraintLayout, an EditText etPwd and
 * three TextViews. All creation passes through bind, which resolves et_pwd, tv_cancel, tv_confirm
 * and tv_title in that order and throws on the first missing one. As a result, the NonNull
 * annotations on the public final fields hold for every instance.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

public final class DialogUpdatePwdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etPwd;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvTitle;

  private DialogUpdatePwdBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etPwd,
      @NonNull TextView tvCancel, @NonNull TextView tvConfirm, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.etPwd = etPwd;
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
  public static DialogUpdatePwdBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to calling the three-argument overload with a null parent and attachToParent
    // false, which returns the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdatePwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against the parent but not attached, so the return value is the new
    // root rather than the parent. addView then attaches it on request.
    View root = inflater.inflate(R.layout.dialog_update_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdatePwdBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.et_pwd;
      EditText etPwd = (EditText) rootView.findViewById(id);
      if (etPwd == null) {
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

      return new DialogUpdatePwdBinding((ConstraintLayout) rootView, etPwd, tvCancel, tvConfirm,
          tvTitle);
    }
    // For example, if et_pwd is missing, id is still R.id.et_pwd and the message names it, even
    // when the three TextViews are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
