/*
 * Binds the activity_nfc_result layout to seven typed, final view fields, and an instance is built
 * only through bind once every required child has been found. The inflate overloads create the
 * view tree and defer to bind. bind reports the first missing child by resource name and otherwise
 * casts the root to ConstraintLayout.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

public final class ActivityNfcResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivResultBg;

  @NonNull
  public final ImageView ivResultIcon;

  @NonNull
  public final ImageView toBack;

  /**
   * Typed as RelativeLayout rather than Toolbar, so the view with id toolbar in this layout must
   * be a RelativeLayout or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout toolbar;

  @NonNull
  public final TextView tvBtn;

  @NonNull
  public final TextView tvJubao;

  @NonNull
  public final TextView tvResult;

  private ActivityNfcResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivResultBg, @NonNull ImageView ivResultIcon, @NonNull ImageView toBack,
      @NonNull RelativeLayout toolbar, @NonNull TextView tvBtn, @NonNull TextView tvJubao,
      @NonNull TextView tvResult) {
    this.rootView = rootView;
    this.ivResultBg = ivResultBg;
    this.ivResultIcon = ivResultIcon;
    this.toBack = toBack;
    this.toolbar = toolbar;
    this.tvBtn = tvBtn;
    this.tvJubao = tvJubao;
    this.tvResult = tvResult;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNfcResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout parameters and is added to no
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNfcResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root, not the parent. When
    // attachToParent is true, a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.activity_nfc_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNfcResultBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order; the first null breaks out with id still set to that view's id,
    // so later views are never looked up.
    missingId: {
      id = R.id.iv_result_bg;
      ImageView ivResultBg = rootView.findViewById(id);
      if (ivResultBg == null) {
        break missingId;
      }

      id = R.id.iv_result_icon;
      ImageView ivResultIcon = rootView.findViewById(id);
      if (ivResultIcon == null) {
        break missingId;
      }

      id = R.id.toBack;
      ImageView toBack = rootView.findViewById(id);
      if (toBack == null) {
        break missingId;
      }

      id = R.id.toolbar;
      RelativeLayout toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_btn;
      TextView tvBtn = rootView.findViewById(id);
      if (tvBtn == null) {
        break missingId;
      }

      id = R.id.tv_jubao;
      TextView tvJubao = rootView.findViewById(id);
      if (tvJubao == null) {
        break missingId;
      }

      id = R.id.tv_result;
      TextView tvResult = rootView.findViewById(id);
      if (tvResult == null) {
        break missingId;
      }

      return new ActivityNfcResultBinding((ConstraintLayout) rootView, ivResultBg, ivResultIcon,
          toBack, toolbar, tvBtn, tvJubao, tvResult);
    }
    // getResourceName turns the int id into a readable name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
