/*
 * Binds the ten required views of the activity_phone layout to final public fields: two EditTexts,
 * four LinearLayouts, a toolbar and three TextViews. A caller inflates through either inflate
 * overload or binds an existing root. bind finds each child by id in a fixed order and throws on
 * the first missing one, so a returned instance never holds a null view. The root must be a
 * ConstraintLayout.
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

public final class ActivityPhoneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final EditText etVerifyCode;

  @NonNull
  public final LinearLayout inpuL;

  @NonNull
  public final LinearLayout llVerifyCode;

  @NonNull
  public final LinearLayout poneCodeL;

  /**
   * sendCode is bound as a LinearLayout; the separate TextView with id tv_send_sms is held in
   * tvSendSms.
   */
  @NonNull
  public final LinearLayout sendCode;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvPhoneCode;

  @NonNull
  public final TextView tvSendSms;

  /**
   * Private, and several parameters share a type (two EditTexts, four LinearLayouts, three
   * TextViews). The argument order in bind must therefore match this order exactly, because a swap
   * would still compile.
   */
  private ActivityPhoneBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etPhone,
      @NonNull EditText etVerifyCode, @NonNull LinearLayout inpuL,
      @NonNull LinearLayout llVerifyCode, @NonNull LinearLayout poneCodeL,
      @NonNull LinearLayout sendCode, @NonNull Toolbar toolbar, @NonNull TextView tvLogin,
      @NonNull TextView tvPhoneCode, @NonNull TextView tvSendSms) {
    this.rootView = rootView;
    this.etPhone = etPhone;
    this.etVerifyCode = etVerifyCode;
    this.inpuL = inpuL;
    this.llVerifyCode = llVerifyCode;
    this.poneCodeL = poneCodeL;
    this.sendCode = sendCode;
    this.toolbar = toolbar;
    this.tvLogin = tvLogin;
    this.tvPhoneCode = tvPhoneCode;
    this.tvSendSms = tvSendSms;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the root gets no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the result the layout root. Attaching is then
    // explicit and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhoneBinding bind(@NonNull View rootView) {
    // Keeps the id of the lookup in progress so the message below names the first view not found.
    int id;
    missingId: {
      // Lookups run from etPhone to tvSendSms; a missing etPhone is reported even if others are
      // missing too.
      id = R.id.etPhone;
      EditText etPhone = rootView.findViewById(id);
      if (etPhone == null) {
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

      id = R.id.poneCodeL;
      LinearLayout poneCodeL = rootView.findViewById(id);
      if (poneCodeL == null) {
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

      id = R.id.tv_phone_code;
      TextView tvPhoneCode = rootView.findViewById(id);
      if (tvPhoneCode == null) {
        break missingId;
      }

      id = R.id.tv_send_sms;
      TextView tvSendSms = rootView.findViewById(id);
      if (tvSendSms == null) {
        break missingId;
      }

      return new ActivityPhoneBinding((ConstraintLayout) rootView, etPhone, etVerifyCode, inpuL,
          llVerifyCode, poneCodeL, sendCode, toolbar, tvLogin, tvPhoneCode, tvSendSms);
    }
    // getResourceName converts the int id to its package:type/entry name. For example, if etPhone
    // is found but et_verify_code is not, the message ends with the et_verify_code entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
