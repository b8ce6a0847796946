/*
 * Holds typed references to the views of the register screen layout, R.layout.activity_register,
 * so callers use fields instead of repeated lookups. Both inflate overloads build the view tree
 * and pass its root to bind. bind looks up every required child by id in a fixed order and only
 * then runs the private constructor, so an instance exists only with all eighteen child fields
 * non-null. The root is kept private and handed out through getRoot.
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

public final class ActivityRegisterBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the layout root to that type; getRoot returns it
   * with that narrower type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is final and set once by the constructor to the very view found in the tree,
   * so changes made through it act on the displayed view.
   */
  @NonNull
  public final TextView agreementMessage;

  @NonNull
  public final ImageView choiceAgreement;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etPasswordAgain;

  @NonNull
  public final EditText etPhoneOrEmail;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final EditText etVerifyCode;

  @NonNull
  public final LinearLayout ll;

  @NonNull
  public final LinearLayout llVerifyCode;

  @NonNull
  public final LinearLayout poneCodeL;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvPasswordError;

  @NonNull
  public final TextView tvPhoneCode;

  @NonNull
  public final TextView tvPhoneOrEmailError;

  @NonNull
  public final TextView tvProblems;

  @NonNull
  public final TextView tvSendSms;

  /**
   * Private, so instances come only from bind, which calls this only after all lookups succeed.
   */
  private ActivityRegisterBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView agreementMessage, @NonNull ImageView choiceAgreement,
      @NonNull EditText etPassword, @NonNull EditText etPasswordAgain,
      @NonNull EditText etPhoneOrEmail, @NonNull EditText etUsername,
      @NonNull EditText etVerifyCode, @NonNull LinearLayout ll,
      @NonNull LinearLayout llVerifyCode, @NonNull LinearLayout poneCodeL, @NonNull Toolbar toolbar,
      @NonNull TextView tvError, @NonNull TextView tvLogin, @NonNull TextView tvPasswordError,
      @NonNull TextView tvPhoneCode, @NonNull TextView tvPhoneOrEmailError,
      @NonNull TextView tvProblems, @NonNull TextView tvSendSms) {
    this.rootView = rootView;
    this.agreementMessage = agreementMessage;
    this.choiceAgreement = choiceAgreement;
    this.etPassword = etPassword;
    this.etPasswordAgain = etPasswordAgain;
    this.etPhoneOrEmail = etPhoneOrEmail;
    this.etUsername = etUsername;
    this.etVerifyCode = etVerifyCode;
    this.ll = ll;
    this.llVerifyCode = llVerifyCode;
    this.poneCodeL = poneCodeL;
    this.toolbar = toolbar;
    this.tvError = tvError;
    this.tvLogin = tvLogin;
    this.tvPasswordError = tvPasswordError;
    this.tvPhoneCode = tvPhoneCode;
    this.tvPhoneOrEmailError = tvPhoneOrEmailError;
    this.tvProblems = tvProblems;
    this.tvSendSms = tvSendSms;
  }

  /**
   * The ViewBinding interface declares getRoot as returning View; this override narrows the return
   * type to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attaching, so the root gets no layout parameters from a
   * parent.
   */
  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater returns the layout's own root rather than the parent,
    // which bind needs for its ConstraintLayout cast; a given parent still supplies layout
    // parameters.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    // Attaching is done here by hand instead; attachToParent true with a null parent throws
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing child makes bind throw even though the root was already added to the parent.
    return bind(root);
  }

  /**
   * Accepts any tree holding the required ids, not only one from inflate; the root must be a
   * ConstraintLayout or the cast at the end throws ClassCastException.
   */
  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.agreementMessage;
      // findViewById searches rootView and its descendants; the cast throws ClassCastException if
      // the layout puts another view type under this id.
      TextView agreementMessage = (TextView) rootView.findViewById(id);
      if (agreementMessage == null) {
        break missingId;
      }

      id = R.id.choiceAgreement;
      ImageView choiceAgreement = (ImageView) rootView.findViewById(id);
      if (choiceAgreement == null) {
        break missingId;
      }

      // Example: if et_password is absent but the two views before it exist, id holds
      // R.id.et_password at the break, the later fifteen lookups never run, and only et_password
      // is reported.
      id = R.id.et_password;
      EditText etPassword = (EditText) rootView.findViewById(id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_password_again;
      EditText etPasswordAgain = (EditText) rootView.findViewById(id);
      if (etPasswordAgain == null) {
        break missingId;
      }

      id = R.id.et_phone_or_email;
      EditText etPhoneOrEmail = (EditText) rootView.findViewById(id);
      if (etPhoneOrEmail == null) {
        break missingId;
      }

      id = R.id.et_username;
      EditText etUsername = (EditText) rootView.findViewById(id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.et_verify_code;
      EditText etVerifyCode = (EditText) rootView.findViewById(id);
      if (etVerifyCode == null) {
        break missingId;
      }

      id = R.id.ll;
      LinearLayout ll = (LinearLayout) rootView.findViewById(id);
      if (ll == null) {
        break missingId;
      }

      id = R.id.ll_verify_code;
      LinearLayout llVerifyCode = (LinearLayout) rootView.findViewById(id);
      if (llVerifyCode == null) {
        break missingId;
      }

      id = R.id.poneCodeL;
      LinearLayout poneCodeL = (LinearLayout) rootView.findViewById(id);
      if (poneCodeL == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = (TextView) rootView.findViewById(id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_login;
      TextView tvLogin = (TextView) rootView.findViewById(id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tv_password_error;
      TextView tvPasswordError = (TextView) rootView.findViewById(id);
      if (tvPasswordError == null) {
        break missingId;
      }

      id = R.id.tv_phone_code;
      TextView tvPhoneCode = (TextView) rootView.findViewById(id);
      if (tvPhoneCode == null) {
        break missingId;
      }

      id = R.id.tv_phone_or_email_error;
      TextView tvPhoneOrEmailError = (TextView) rootView.findViewById(id);
      if (tvPhoneOrEmailError == null) {
        break missingId;
      }

      id = R.id.tv_problems;
      TextView tvProblems = (TextView) rootView.findViewById(id);
      if (tvProblems == null) {
        break missingId;
      }

      id = R.id.tv_send_sms;
      TextView tvSendSms = (TextView) rootView.findViewById(id);
      if (tvSendSms == null) {
        break missingId;
      }

      return new ActivityRegisterBinding((ConstraintLayout) rootView, agreementMessage,
          choiceAgreement, etPassword, etPasswordAgain, etPhoneOrEmail, etUsername, etVerifyCode, ll,
          llVerifyCode, poneCodeL, toolbar, tvError, tvLogin, tvPasswordError, tvPhoneCode,
          tvPhoneOrEmailError, tvProblems, tvSendSms);
    }
    // getResourceName turns the numeric id into its full resource name, so the message shows the
    // id as written in resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps the NonNull contract of bind instead of returning null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
