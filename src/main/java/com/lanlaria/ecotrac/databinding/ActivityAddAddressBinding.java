/*
 * Gives typed access to the fifteen views of the activity_add_address layout: four EditTexts, five
 * LinearLayouts, a Toolbar, four TextViews and a SwitchCompat, all under a ConstraintLayout root
 * reached through getRoot. Callers inflate or bind once, then read the final public fields
 * directly. Every field is resolved in bind before the private constructor runs, so none is ever
 * null on a built instance, and a layout lacking any of them yields an exception rather than a
 * partial binding.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

public final class ActivityAddAddressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etAddress;

  @NonNull
  public final EditText etContact;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final EditText etTag;

  @NonNull
  public final LinearLayout llArea;

  @NonNull
  public final LinearLayout llDefault;

  @NonNull
  public final LinearLayout llNickname;

  @NonNull
  public final LinearLayout llPhone;

  @NonNull
  public final LinearLayout llTag;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvArea;

  @NonNull
  public final TextView tvAreaCode;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final SwitchCompat vSwitch;

  /**
   * Private so instances come only from bind, which has already checked that every argument was
   * found; the parameter order mirrors the lookup order in bind.
   */
  private ActivityAddAddressBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etAddress,
      @NonNull EditText etContact, @NonNull EditText etPhone, @NonNull EditText etTag,
      @NonNull LinearLayout llArea, @NonNull LinearLayout llDefault,
      @NonNull LinearLayout llNickname, @NonNull LinearLayout llPhone, @NonNull LinearLayout llTag,
      @NonNull Toolbar toolbar, @NonNull TextView tvArea, @NonNull TextView tvAreaCode,
      @NonNull TextView tvSave, @NonNull TextView tvTitle, @NonNull SwitchCompat vSwitch) {
    this.rootView = rootView;
    this.etAddress = etAddress;
    this.etContact = etContact;
    this.etPhone = etPhone;
    this.etTag = etTag;
    this.llArea = llArea;
    this.llDefault = llDefault;
    this.llNickname = llNickname;
    this.llPhone = llPhone;
    this.llTag = llTag;
    this.toolbar = toolbar;
    this.tvArea = tvArea;
    this.tvAreaCode = tvAreaCode;
    this.tvSave = tvSave;
    this.tvTitle = tvTitle;
    this.vSwitch = vSwitch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root the parent's layout params
    // while the inflater still returns the root, not the parent, so bind sees the expected tree.
    View root = inflater.inflate(R.layout.activity_add_address, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which needs a non-null parent; adding after
      // inflation keeps the returned binding wrapped around the layout root.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddAddressBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in a fixed order and stop at the first null, so if both et_contact and tv_save
    // are absent only et_contact is ever reported.
    missingId: {
      id = R.id.et_address;
      // findViewById searches rootView and its descendants, and its generic result is cast to
      // EditText on assignment, so a view with this id but another type throws ClassCastException
      // rather than being reported as missing.
      EditText etAddress = rootView.findViewById(id);
      if (etAddress == null) {
        break missingId;
      }

      id = R.id.et_contact;
      EditText etContact = rootView.findViewById(id);
      if (etContact == null) {
        break missingId;
      }

      id = R.id.et_phone;
      EditText etPhone = rootView.findViewById(id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.et_tag;
      EditText etTag = rootView.findViewById(id);
      if (etTag == null) {
        break missingId;
      }

      id = R.id.ll_area;
      LinearLayout llArea = rootView.findViewById(id);
      if (llArea == null) {
        break missingId;
      }

      id = R.id.ll_default;
      LinearLayout llDefault = rootView.findViewById(id);
      if (llDefault == null) {
        break missingId;
      }

      id = R.id.ll_nickname;
      LinearLayout llNickname = rootView.findViewById(id);
      if (llNickname == null) {
        break missingId;
      }

      id = R.id.ll_phone;
      LinearLayout llPhone = rootView.findViewById(id);
      if (llPhone == null) {
        break missingId;
      }

      id = R.id.ll_tag;
      LinearLayout llTag = rootView.findViewById(id);
      if (llTag == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_area;
      TextView tvArea = rootView.findViewById(id);
      if (tvArea == null) {
        break missingId;
      }

      id = R.id.tv_area_code;
      TextView tvAreaCode = rootView.findViewById(id);
      if (tvAreaCode == null) {
        break missingId;
      }

      id = R.id.tv_save;
      TextView tvSave = rootView.findViewById(id);
      if (tvSave == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.v_switch;
      SwitchCompat vSwitch = rootView.findViewById(id);
      if (vSwitch == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed. Several arguments share a type, so a swap
      // here would still compile but wire the wrong view to a field; keep this order aligned with
      // the constructor's parameters.
      return new ActivityAddAddressBinding((ConstraintLayout) rootView, etAddress, etContact,
          etPhone, etTag, llArea, llDefault, llNickname, llPhone, llTag, toolbar, tvArea, tvAreaCode,
          tvSave, tvTitle, vSwitch);
    }
    // Example: if et_address is found but et_contact is not, id still holds R.id.et_contact.
    // getResourceName turns it into a name of the form package:id/et_contact, which the message
    // then shows instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
