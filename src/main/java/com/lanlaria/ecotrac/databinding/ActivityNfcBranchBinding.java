/*
 * Holds typed references to the views of the activity_nfc_branch layout, so callers use fields
 * instead of id lookups. Both inflate methods end in bind, and bind can also be called on a root
 * inflated elsewhere. bind checks the eight required children in a fixed order and throws, naming
 * the first one missing. Otherwise it hands them all to the private constructor, so every instance
 * has every field set.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;
import com.lanlaria.ecotrac.widget.SideBar;

public final class ActivityNfcBranchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText brachSearch;

  @NonNull
  public final ImageView brachSearchIcon;

  @NonNull
  public final TextView dialog;

  @NonNull
  public final RecyclerView nfcBranch;

  @NonNull
  public final LinearLayout searchL;

  @NonNull
  public final SideBar sideBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvTitle;

  private ActivityNfcBranchBinding(@NonNull RelativeLayout rootView, @NonNull EditText brachSearch,
      @NonNull ImageView brachSearchIcon, @NonNull TextView dialog,
      @NonNull RecyclerView nfcBranch, @NonNull LinearLayout searchL, @NonNull SideBar sideBar,
      @NonNull Toolbar toolbar, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.brachSearch = brachSearch;
    this.brachSearchIcon = brachSearchIcon;
    this.dialog = dialog;
    this.nfcBranch = nfcBranch;
    this.searchL = searchL;
    this.sideBar = sideBar;
    this.toolbar = toolbar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNfcBranchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNfcBranchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for its layout parameters, and attachment is done by hand below so
    // the returned binding always wraps the layout root. With attachToParent true the parent must
    // not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_nfc_branch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNfcBranchBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so a break out of this labeled block leaves id naming the
    // first view not found and skips every later lookup.
    missingId: {
      id = R.id.brachSearch;
      EditText brachSearch = rootView.findViewById(id);
      if (brachSearch == null) {
        break missingId;
      }

      id = R.id.brachSearchIcon;
      ImageView brachSearchIcon = rootView.findViewById(id);
      if (brachSearchIcon == null) {
        break missingId;
      }

      id = R.id.dialog;
      TextView dialog = rootView.findViewById(id);
      if (dialog == null) {
        break missingId;
      }

      id = R.id.nfcBranch;
      RecyclerView nfcBranch = rootView.findViewById(id);
      if (nfcBranch == null) {
        break missingId;
      }

      id = R.id.searchL;
      LinearLayout searchL = rootView.findViewById(id);
      if (searchL == null) {
        break missingId;
      }

      id = R.id.sideBar;
      SideBar sideBar = rootView.findViewById(id);
      if (sideBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root passed to bind is a RelativeLayout.
      return new ActivityNfcBranchBinding((RelativeLayout) rootView, brachSearch, brachSearchIcon,
          dialog, nfcBranch, searchL, sideBar, toolbar, tvTitle);
    }
    // Example: if brachSearch and brachSearchIcon are found but dialog is not, id holds the dialog
    // id and the message ends with its resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
