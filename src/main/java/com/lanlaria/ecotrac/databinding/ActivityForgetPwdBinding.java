/*
 * Provides the twelve views of the activity_forget_pwd layout as final public fields: four
 * EditTexts, four LinearLayouts, a Toolbar and three TextViews, all under a ConstraintLayout root.
 * A caller inflates or binds once and then reads the fields. Because bind resolves every one
 * before the private constructor runs, a constructed binding never holds a null view. A layout
 * lacking any of them makes bind throw instead of returning a partial binding.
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
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

public final class ActivityForgetPwdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etPasswordAgain;

  @NonNull
  public final EditText etPhoneOrEmail;

  @NonNull
  public final EditText etVerifyCode;

  /**
   * Field names follow the layout ids exactly as spelled, such as R.id.inpuL. Changing an id in
   * the layout means changing the matching lookup in bind too.
   */
  @NonNull
  public final LinearLayout inpuL;

  @NonNull
  public final LinearLayout llVerifyCode;

  @NonNull
  public final LinearLayout newPwd;

  @NonNull
  public final LinearLayout sendCode;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvSendSms;

  @NonNull
  public final TextView tvTitle;

  /**
   * Four EditText and four LinearLayout parameters sit side by side, so the argument order in
   * bind's call must match exactly. A swap compiles but wires the wrong view to a field.
   */
  private ActivityForgetPwdBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etPassword, @NonNull EditText etPasswordAgain,
      @NonNull EditText etPhoneOrEmail, @NonNull EditText etVerifyCode,
      @NonNull LinearLayout inpuL, @NonNull LinearLayout llVerifyCode,
      @NonNull LinearLayout newPwd, @NonNull LinearLayout sendCode, @NonNull Toolbar toolbar,
      @NonNull TextView tvLogin, @NonNull TextView tvSendSms, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.etPassword = etPassword;
    this.etPasswordAgain = etPasswordAgain;
    this.etPhoneOrEmail = etPhoneOrEmail;
    this.etVerifyCode = etVerifyCode;
    this.inpuL = inpuL;
    this.llVerifyCode = llVerifyCode;
    this.newPwd = newPwd;
    this.sendCode = sendCode;
    this.toolbar = toolbar;
    this.tvLogin = tvLogin;
    this.tvSendSms = tvSendSms;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForgetPwdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgetPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent only supplies layout params; attaching here would make the inflater
    // return the parent, so addView below does it and bind still gets the layout root.
    View root = inflater.inflate(R.layout.activity_forget_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForgetPwdBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Ids are checked top to bottom. For example, with et_verify_code and tv_title both absent,
    // the block breaks at et_verify_code after three successful lookups, and tv_title is never
    // checked.
    missingId: {
      id = R.id.et_password;
      EditText etPassword = rootView.findViewById(id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_password_again;
      EditText etPasswordAgain = rootView.findViewById(id);
      if (etPasswordAgain == null) {
        break missingId;
      }

      id = R.id.et_phone_or_email;
      EditText etPhoneOrEmail = rootView.findViewById(id);
      if (etPhoneOrEmail == null) {
        break missingId;
      }

      id = R.id.et_verify_code;
      EditText etVerifyCode = rootView.findViewById(id);
      if (etVerifyCode == null) {
        break missingId;
      }

      id = R.id.inpuL;
      LinearLayout inpuL = rootView.findViewById(id);
      if (inpuL == null) {
        break missingId;
      }

      id = R.id.ll_verify_code;
      LinearLayout llVerifyCode = rootView.findViewById(id);
      if (llVerifyCode == null) {
        break missingId;
      }

      id = R.id.newPwd;
      LinearLayout newPwd = rootView.findViewById(id);
      if (newPwd == null) {
        break missingId;
      }

      id = R.id.sendCode;
      LinearLayout sendCode = rootView.findViewById(id);
      if (sendCode == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_login;
      TextView tvLogin = rootView.findViewById(id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tv_send_sms;
      TextView tvSendSms = rootView.findViewById(id);
      if (tvSendSms == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null views; the root cast still requires
      // the layout's top element to be a ConstraintLayout.
      return new ActivityForgetPwdBinding((ConstraintLayout) rootView, etPassword, etPasswordAgain,
          etPhoneOrEmail, etVerifyCode, inpuL, llVerifyCode, newPwd, sendCode, toolbar, tvLogin,
          tvSendSms, tvTitle);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name, so the
    // exception text names the failing view rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
