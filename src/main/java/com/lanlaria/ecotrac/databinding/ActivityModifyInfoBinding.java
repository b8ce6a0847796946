/*
 * Typed handle on the activity_modify_info layout: five LinearLayout rows, four TextViews and a
 * toolbar. Both inflate overloads pass the inflated root to bind, which looks up the ten ids in
 * the order of their names. It calls the private constructor only when all ten are found. The
 * lookup order decides only which id a failure reports.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

/**
 * Holds the views of R.layout.activity_modify_info. bind fails unless every view is present.
 */
public final class ActivityModifyInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llEmailt;

  @NonNull
  public final LinearLayout llPhone;

  @NonNull
  public final LinearLayout llPwd;

  @NonNull
  public final LinearLayout llUsername;

  @NonNull
  public final LinearLayout logoutL;

  @NonNull
  public final TextView pwd;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView userName;

  /**
   * Takes the root plus ten views; only bind calls it, so argument order must match the bind call
   * below.
   */
  private ActivityModifyInfoBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout llEmailt, @NonNull LinearLayout llPhone, @NonNull LinearLayout llPwd, @NonNull LinearLayout llUsername, @NonNull LinearLayout logoutL, @NonNull TextView pwd, @NonNull Toolbar toolbar, @NonNull TextView tvEmail, @NonNull TextView tvPhone, @NonNull TextView userName) {
    this.rootView = rootView;
    this.llEmailt = llEmailt;
    this.llPhone = llPhone;
    this.llPwd = llPwd;
    this.llUsername = llUsername;
    this.logoutL = logoutL;
    this.pwd = pwd;
    this.toolbar = toolbar;
    this.tvEmail = tvEmail;
    this.tvPhone = tvPhone;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityModifyInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityModifyInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root itself; attaching happens separately
    // below, so bind still gets that root.
    View root = inflater.inflate(R.layout.activity_modify_info, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityModifyInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // With ten checks the earliest absent id wins: if ll_phone and user_name are both gone, the
    // message names ll_phone.
    missingId: {
      id = R.id.ll_emailt;
      // A view with this id but another class, say a TextView, throws ClassCastException here
      // instead of taking the missing-view path.
      LinearLayout llEmailt = (LinearLayout) rootView.findViewById(id);
      if (llEmailt == null) {
        break missingId;
      }

      id = R.id.ll_phone;
      LinearLayout llPhone = (LinearLayout) rootView.findViewById(id);
      if (llPhone == null) {
        break missingId;
      }

      id = R.id.ll_pwd;
      LinearLayout llPwd = (LinearLayout) rootView.findViewById(id);
      if (llPwd == null) {
        break missingId;
      }

      id = R.id.ll_username;
      LinearLayout llUsername = (LinearLayout) rootView.findViewById(id);
      if (llUsername == null) {
        break missingId;
      }

      id = R.id.logoutL;
      LinearLayout logoutL = (LinearLayout) rootView.findViewById(id);
      if (logoutL == null) {
        break missingId;
      }

      id = R.id.pwd;
      TextView pwd = (TextView) rootView.findViewById(id);
      if (pwd == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_email;
      TextView tvEmail = (TextView) rootView.findViewById(id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      TextView tvPhone = (TextView) rootView.findViewById(id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = (TextView) rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      // Casting the root assumes activity_modify_info's top element is a ConstraintLayout.
      return new ActivityModifyInfoBinding((ConstraintLayout) rootView, llEmailt, llPhone, llPwd, llUsername, logoutL, pwd, toolbar, tvEmail, tvPhone, userName);
    }
    // getResourceName yields the full package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception stops construction, so no binding with a null field ever exists.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
