/*
 * Binds the five required views of the activity_personal_profile layout into final fields: an
 * input EditText, a save TextView, a plain View named spiltL, a toolbar and a title. Both inflate
 * methods create the tree and finish in bind. bind throws, naming the first missing view, and
 * otherwise casts the root to ConstraintLayout.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

public final class ActivityPersonalProfileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText inputProfile;

  @NonNull
  public final TextView save;

  /**
   * Typed as plain View, so a view of any class with id spiltL satisfies bind.
   */
  @NonNull
  public final View spiltL;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvTitle;

  private ActivityPersonalProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText inputProfile, @NonNull TextView save, @NonNull View spiltL,
      @NonNull Toolbar toolbar, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.inputProfile = inputProfile;
    this.save = save;
    this.spiltL = spiltL;
    this.toolbar = toolbar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPersonalProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPersonalProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; addView below attaches when asked and then needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_personal_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPersonalProfileBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so the error path below can name the first absent view. The
    // order here decides which view is reported when several are missing.
    missingId: {
      id = R.id.inputProfile;
      EditText inputProfile = rootView.findViewById(id);
      if (inputProfile == null) {
        break missingId;
      }

      id = R.id.save;
      TextView save = rootView.findViewById(id);
      if (save == null) {
        break missingId;
      }

      id = R.id.spiltL;
      View spiltL = rootView.findViewById(id);
      if (spiltL == null) {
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

      return new ActivityPersonalProfileBinding((ConstraintLayout) rootView, inputProfile, save,
          spiltL, toolbar, tvTitle);
    }
    // For example, a layout lacking both save and tv_title reports only save, the earlier lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
