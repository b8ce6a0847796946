/*
 * Holds typed references to the views of the login layout, so callers need no findViewById of
 * their own. inflate builds the layout and always goes through bind, which looks up each of the 18
 * required views by id in a fixed order. The private constructor is called only when all of them
 * are found; otherwise bind throws with the resource name of the first missing id. The root must
 * be a ConstraintLayout, since bind casts it.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

/**
 * Holds the views of R.layout.activity_login. bind fails unless every view is present.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, so the root cannot be swapped after binding.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView agreementMessage;

  @NonNull
  public final ImageView choiceAgreement;

  @NonNull
  public final LinearLayout cnL;

  @NonNull
  public final LinearLayout egL;

  /**
   * etPassword and etPhone come from the ids et_password and et_phone; the field names drop the
   * underscores and use camel case.
   */
  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final ImageView ivAlipayLogin;

  @NonNull
  public final ImageView ivAppleLogin;

  @NonNull
  public final ImageView ivFacebookLogin;

  @NonNull
  public final ImageView ivGoogleLogin;

  @NonNull
  public final ImageView ivLinedInLogin;

  @NonNull
  public final ImageView ivQqLogin;

  @NonNull
  public final ImageView ivTwitterLogin;

  @NonNull
  public final ImageView ivWechatLogin;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvForgetPassword;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvRegister;

  /**
   * Private, so every instance comes from bind, which has checked that none of the arguments is
   * null.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull TextView agreementMessage, @NonNull ImageView choiceAgreement, @NonNull LinearLayout cnL, @NonNull LinearLayout egL, @NonNull EditText etPassword, @NonNull EditText etPhone, @NonNull ImageView ivAlipayLogin, @NonNull ImageView ivAppleLogin, @NonNull ImageView ivFacebookLogin, @NonNull ImageView ivGoogleLogin, @NonNull ImageView ivLinedInLogin, @NonNull ImageView ivQqLogin, @NonNull ImageView ivTwitterLogin, @NonNull ImageView ivWechatLogin, @NonNull Toolbar toolbar, @NonNull TextView tvForgetPassword, @NonNull TextView tvLogin, @NonNull TextView tvRegister) {
    this.rootView = rootView;
    this.agreementMessage = agreementMessage;
    this.choiceAgreement = choiceAgreement;
    this.cnL = cnL;
    this.egL = egL;
    this.etPassword = etPassword;
    this.etPhone = etPhone;
    this.ivAlipayLogin = ivAlipayLogin;
    this.ivAppleLogin = ivAppleLogin;
    this.ivFacebookLogin = ivFacebookLogin;
    this.ivGoogleLogin = ivGoogleLogin;
    this.ivLinedInLogin = ivLinedInLogin;
    this.ivQqLogin = ivQqLogin;
    this.ivTwitterLogin = ivTwitterLogin;
    this.ivWechatLogin = ivWechatLogin;
    this.toolbar = toolbar;
    this.tvForgetPassword = tvForgetPassword;
    this.tvLogin = tvLogin;
    this.tvRegister = tvRegister;
  }

  /**
   * Narrows the View that ViewBinding returns to ConstraintLayout, the type bind cast the root to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attaching, so the root's layout_ attributes are not
    // turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when asked to attach, because LayoutInflater returns
    // the parent rather than the inflated layout when attaching; the root is added by hand below,
    // so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // parent must not be null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The lookups run in this order, so when several views are missing the first one here is the
      // one reported.
      id = R.id.agreementMessage;
      // findViewById searches rootView and all its descendants; a view with the right id but
      // another type throws ClassCastException here rather than being reported as missing.
      TextView agreementMessage = (TextView) rootView.findViewById(id);
      if (agreementMessage == null) {
        break missingId;
      }

      id = R.id.choiceAgreement;
      ImageView choiceAgreement = (ImageView) rootView.findViewById(id);
      if (choiceAgreement == null) {
        break missingId;
      }

      id = R.id.cnL;
      LinearLayout cnL = (LinearLayout) rootView.findViewById(id);
      if (cnL == null) {
        break missingId;
      }

      id = R.id.egL;
      LinearLayout egL = (LinearLayout) rootView.findViewById(id);
      if (egL == null) {
        break missingId;
      }

      id = R.id.et_password;
      EditText etPassword = (EditText) rootView.findViewById(id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_phone;
      EditText etPhone = (EditText) rootView.findViewById(id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.iv_alipay_login;
      ImageView ivAlipayLogin = (ImageView) rootView.findViewById(id);
      if (ivAlipayLogin == null) {
        break missingId;
      }

      id = R.id.iv_apple_login;
      ImageView ivAppleLogin = (ImageView) rootView.findViewById(id);
      if (ivAppleLogin == null) {
        break missingId;
      }

      id = R.id.iv_facebook_login;
      ImageView ivFacebookLogin = (ImageView) rootView.findViewById(id);
      if (ivFacebookLogin == null) {
        break missingId;
      }

      id = R.id.iv_google_login;
      ImageView ivGoogleLogin = (ImageView) rootView.findViewById(id);
      if (ivGoogleLogin == null) {
        break missingId;
      }

      id = R.id.iv_linedIn_login;
      ImageView ivLinedInLogin = (ImageView) rootView.findViewById(id);
      if (ivLinedInLogin == null) {
        break missingId;
      }

      id = R.id.iv_qq_login;
      ImageView ivQqLogin = (ImageView) rootView.findViewById(id);
      if (ivQqLogin == null) {
        break missingId;
      }

      id = R.id.iv_twitter_login;
      ImageView ivTwitterLogin = (ImageView) rootView.findViewById(id);
      if (ivTwitterLogin == null) {
        break missingId;
      }

      id = R.id.iv_wechat_login;
      ImageView ivWechatLogin = (ImageView) rootView.findViewById(id);
      if (ivWechatLogin == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_forget_password;
      TextView tvForgetPassword = (TextView) rootView.findViewById(id);
      if (tvForgetPassword == null) {
        break missingId;
      }

      id = R.id.tv_login;
      TextView tvLogin = (TextView) rootView.findViewById(id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tv_register;
      TextView tvRegister = (TextView) rootView.findViewById(id);
      if (tvRegister == null) {
        break missingId;
      }

      // Reached only when all 18 lookups found a view; the cast fails with ClassCastException if
      // the layout's root is not a ConstraintLayout.
      return new ActivityLoginBinding((ConstraintLayout) rootView, agreementMessage, choiceAgreement, cnL, egL, etPassword, etPhone, ivAlipayLogin, ivAppleLogin, ivFacebookLogin, ivGoogleLogin, ivLinedInLogin, ivQqLogin, ivTwitterLogin, ivWechatLogin, toolbar, tvForgetPassword, tvLogin, tvRegister);
    }
    // getResourceName gives the full name in package:type/entry form, so a missing tv_login is
    // reported by a name ending in id/tv_login rather than as a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
