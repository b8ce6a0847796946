/*
 * Binds the view_one_key_auth_dialog layout: a RelativeLayout root holding a return image, a state
 * text view and a FrameLayout named flRoot. inflate makes the tree and passes it to bind, which
 * looks up the three children in that order. bind stops at the first one absent and throws with
 * its resource name; otherwise every field of the returned instance is set.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

public final class ViewOneKeyAuthDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView cmccOuathNaviReturn;

  @NonNull
  public final TextView cmccOuathStateText;

  /**
   * flRoot is a child found by id, distinct from the RelativeLayout returned by getRoot.
   */
  @NonNull
  public final FrameLayout flRoot;

  private ViewOneKeyAuthDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView cmccOuathNaviReturn,
      @NonNull TextView cmccOuathStateText, @NonNull FrameLayout flRoot) {
    this.rootView = rootView;
    this.cmccOuathNaviReturn = cmccOuathNaviReturn;
    this.cmccOuathStateText = cmccOuathStateText;
    this.flRoot = flRoot;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOneKeyAuthDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewOneKeyAuthDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; with attachToParent true the root is added by addView, and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.view_one_key_auth_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOneKeyAuthDialogBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup just made, so a missing fl_root leaves id at
    // R.id.fl_root for the message.
    int id;
    missingId: {
      id = R.id.cmcc_ouath_navi_return;
      ImageView cmccOuathNaviReturn = rootView.findViewById(id);
      if (cmccOuathNaviReturn == null) {
        break missingId;
      }

      id = R.id.cmcc_ouath_state_text;
      TextView cmccOuathStateText = rootView.findViewById(id);
      if (cmccOuathStateText == null) {
        break missingId;
      }

      id = R.id.fl_root;
      FrameLayout flRoot = rootView.findViewById(id);
      if (flRoot == null) {
        break missingId;
      }

      return new ViewOneKeyAuthDialogBinding((RelativeLayout) rootView,
          cmccOuathNaviReturn, cmccOuathStateText, flRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
