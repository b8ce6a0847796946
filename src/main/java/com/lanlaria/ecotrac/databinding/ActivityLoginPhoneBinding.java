/*
 * Typed handle on the views of the activity_login_phone layout. Both inflate overloads create the
 * layout and pass its top view to bind, which looks up each child by id in a fixed order and only
 * then calls the private constructor, so every public field is set once and is never null
 * afterwards.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

/**
 * Holds the views of R.layout.activity_login_phone. bind fails unless every view is present.
 */
public final class ActivityLoginPhoneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView agreementMessage;

  @NonNull
  public final ImageView choiceAgreement;

  @NonNull
  public final TextView otherLogin;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvLogin;

  private ActivityLoginPhoneBinding(@NonNull ConstraintLayout rootView, @NonNull TextView agreementMessage, @NonNull ImageView choiceAgreement, @NonNull TextView otherLogin, @NonNull Toolbar toolbar, @NonNull TextView tvLogin) {
    this.rootView = rootView;
    this.agreementMessage = agreementMessage;
    this.choiceAgreement = choiceAgreement;
    this.otherLogin = otherLogin;
    this.toolbar = toolbar;
    this.tvLogin = tvLogin;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no layout params from a container and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With parent and false, the inflater still builds the root's layout params but returns the
    // root itself, which is what bind needs.
    View root = inflater.inflate(R.layout.activity_login_phone, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent; a null one throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginPhoneBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Ids are checked in the order below, so with two views missing the error names the earlier
    // one: agreementMessage before choiceAgreement.
    missingId: {
      id = R.id.agreementMessage;
      TextView agreementMessage = (TextView) rootView.findViewById(id);
      if (agreementMessage == null) {
        break missingId;
      }

      id = R.id.choiceAgreement;
      ImageView choiceAgreement = (ImageView) rootView.findViewById(id);
      if (choiceAgreement == null) {
        break missingId;
      }

      id = R.id.other_login;
      TextView otherLogin = (TextView) rootView.findViewById(id);
      if (otherLogin == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_login;
      TextView tvLogin = (TextView) rootView.findViewById(id);
      if (tvLogin == null) {
        break missingId;
      }

      // Assumes the layout's top element is a ConstraintLayout; any other root type fails this
      // cast.
      return new ActivityLoginPhoneBinding((ConstraintLayout) rootView, agreementMessage, choiceAgreement, otherLogin, toolbar, tvLogin);
    }
    // getResourceName turns the int id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
