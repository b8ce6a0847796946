/*
 * Binds the activity_personal_information layout to twenty typed fields: an avatar image, nine
 * LinearLayout rows, a modifyProfile container, a toolbar and eight text views. Either inflate
 * overload builds the tree and hands it to bind, or a caller binds an existing root directly. bind
 * looks each child up by id in field order and stops at the first one missing, throwing with its
 * resource name. Only when all twenty are found does it call the private constructor, so no public
 * field is ever null on a returned instance. The root must be a ConstraintLayout.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityPersonalInformationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A CircleImageView from the de.hdodenhof library, so the view with id iv_avatar must be that
   * class or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CircleImageView ivAvatar;

  /**
   * Unlike most rows, the address row has no matching text view field; only its container is
   * bound.
   */
  @NonNull
  public final LinearLayout llAddress;

  @NonNull
  public final LinearLayout llAvatar;

  @NonNull
  public final LinearLayout llBirthday;

  /**
   * The text for this row is not a tvGender field; the only remaining text views are tvSex, bound
   * from id tv_sex, and tvTitle.
   */
  @NonNull
  public final LinearLayout llGender;

  @NonNull
  public final LinearLayout llHeight;

  @NonNull
  public final LinearLayout llIncomeStatus;

  @NonNull
  public final LinearLayout llNickname;

  @NonNull
  public final LinearLayout llPersonalProfile;

  @NonNull
  public final LinearLayout llWeight;

  /**
   * A RelativeLayout, not one of the LinearLayout rows; bind requires the view with id
   * modifyProfile to be of that type.
   */
  @NonNull
  public final RelativeLayout modifyProfile;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvBirthday;

  @NonNull
  public final TextView tvHeight;

  @NonNull
  public final TextView tvIncomeStatus;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvPersonalProfile;

  @NonNull
  public final TextView tvSex;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvWeight;

  /**
   * Private, so instances exist only after bind has found all twenty views. Several parameters
   * share a type, so the argument order in bind's return must match this order; a swap would still
   * compile and silently misassign views.
   */
  private ActivityPersonalInformationBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView ivAvatar, @NonNull LinearLayout llAddress,
      @NonNull LinearLayout llAvatar, @NonNull LinearLayout llBirthday,
      @NonNull LinearLayout llGender, @NonNull LinearLayout llHeight,
      @NonNull LinearLayout llIncomeStatus, @NonNull LinearLayout llNickname,
      @NonNull LinearLayout llPersonalProfile, @NonNull LinearLayout llWeight,
      @NonNull RelativeLayout modifyProfile, @NonNull Toolbar toolbar, @NonNull TextView tvBirthday,
      @NonNull TextView tvHeight, @NonNull TextView tvIncomeStatus, @NonNull TextView tvNickname,
      @NonNull TextView tvPersonalProfile, @NonNull TextView tvSex, @NonNull TextView tvTitle,
      @NonNull TextView tvWeight) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.llAddress = llAddress;
    this.llAvatar = llAvatar;
    this.llBirthday = llBirthday;
    this.llGender = llGender;
    this.llHeight = llHeight;
    this.llIncomeStatus = llIncomeStatus;
    this.llNickname = llNickname;
    this.llPersonalProfile = llPersonalProfile;
    this.llWeight = llWeight;
    this.modifyProfile = modifyProfile;
    this.toolbar = toolbar;
    this.tvBirthday = tvBirthday;
    this.tvHeight = tvHeight;
    this.tvIncomeStatus = tvIncomeStatus;
    this.tvNickname = tvNickname;
    this.tvPersonalProfile = tvPersonalProfile;
    this.tvSex = tvSex;
    this.tvTitle = tvTitle;
    this.tvWeight = tvWeight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPersonalInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without parent layout parameters and attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPersonalInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned View as the layout root. The optional attach happens
    // afterwards through addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_personal_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPersonalInformationBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up, so after a break it identifies the first missing
    // one.
    int id;
    // Twenty lookups in field order; any null leaves the block early and skips the rest.
    missingId: {
      id = R.id.iv_avatar;
      CircleImageView ivAvatar = rootView.findViewById(id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ll_address;
      LinearLayout llAddress = rootView.findViewById(id);
      if (llAddress == null) {
        break missingId;
      }

      id = R.id.ll_avatar;
      LinearLayout llAvatar = rootView.findViewById(id);
      if (llAvatar == null) {
        break missingId;
      }

      id = R.id.ll_birthday;
      LinearLayout llBirthday = rootView.findViewById(id);
      if (llBirthday == null) {
        break missingId;
      }

      id = R.id.ll_gender;
      LinearLayout llGender = rootView.findViewById(id);
      if (llGender == null) {
        break missingId;
      }

      id = R.id.ll_height;
      LinearLayout llHeight = rootView.findViewById(id);
      if (llHeight == null) {
        break missingId;
      }

      id = R.id.ll_income_status;
      LinearLayout llIncomeStatus = rootView.findViewById(id);
      if (llIncomeStatus == null) {
        break missingId;
      }

      id = R.id.ll_nickname;
      LinearLayout llNickname = rootView.findViewById(id);
      if (llNickname == null) {
        break missingId;
      }

      id = R.id.ll_personal_profile;
      LinearLayout llPersonalProfile = rootView.findViewById(id);
      if (llPersonalProfile == null) {
        break missingId;
      }

      id = R.id.ll_weight;
      LinearLayout llWeight = rootView.findViewById(id);
      if (llWeight == null) {
        break missingId;
      }

      id = R.id.modifyProfile;
      RelativeLayout modifyProfile = rootView.findViewById(id);
      if (modifyProfile == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_birthday;
      TextView tvBirthday = rootView.findViewById(id);
      if (tvBirthday == null) {
        break missingId;
      }

      id = R.id.tv_height;
      TextView tvHeight = rootView.findViewById(id);
      if (tvHeight == null) {
        break missingId;
      }

      id = R.id.tv_income_status;
      TextView tvIncomeStatus = rootView.findViewById(id);
      if (tvIncomeStatus == null) {
        break missingId;
      }

      id = R.id.tv_nickname;
      TextView tvNickname = rootView.findViewById(id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.tv_personal_profile;
      TextView tvPersonalProfile = rootView.findViewById(id);
      if (tvPersonalProfile == null) {
        break missingId;
      }

      id = R.id.tv_sex;
      TextView tvSex = rootView.findViewById(id);
      if (tvSex == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_weight;
      TextView tvWeight = rootView.findViewById(id);
      if (tvWeight == null) {
        break missingId;
      }

      // The ConstraintLayout cast requires the root handed to bind to be that type, and the long
      // argument list must follow the constructor's parameter order.
      return new ActivityPersonalInformationBinding((ConstraintLayout) rootView, ivAvatar,
          llAddress, llAvatar, llBirthday, llGender, llHeight, llIncomeStatus, llNickname,
          llPersonalProfile, llWeight, modifyProfile, toolbar, tvBirthday, tvHeight, tvIncomeStatus,
          tvNickname, tvPersonalProfile, tvSex, tvTitle, tvWeight);
    }
    // Example: with every view present but tv_sex, the lookups stop at tv_sex and the message
    // names it, while tv_title and tv_weight are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
