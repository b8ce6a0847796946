/*
 * Gives typed access to twelve views of the fragment_home layout: four ImageViews, four
 * LinearLayouts and four TextViews. The inflate overloads inflate the layout and pass its root to
 * bind; bind resolves each id below that root in field order, keeps going only while lookups
 * succeed, and then builds a holder whose fields never change through the private constructor. A
 * failed lookup ends in a NullPointerException carrying the full resource name of that id, so a
 * layout change that drops or renames an id surfaces at bind time rather than at first use of a
 * field.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Public and final: callers read views directly, and the reference stays fixed for the binding's
   * lifetime.
   */
  @NonNull
  public final ImageView ivDefaultQr;

  @NonNull
  public final ImageView ivLogoText;

  /**
   * Typed as LinearLayout, so the view under iv_nfc must be a LinearLayout or subclass for bind to
   * succeed.
   */
  @NonNull
  public final LinearLayout ivNfc;

  @NonNull
  public final ImageView ivNfcImag;

  @NonNull
  public final ImageView ivQr;

  @NonNull
  public final LinearLayout llDefaultQr;

  @NonNull
  public final LinearLayout llNfc;

  @NonNull
  public final LinearLayout llQr;

  @NonNull
  public final TextView tvDefaultScan;

  @NonNull
  public final TextView tvNfcStart;

  @NonNull
  public final TextView tvProblems;

  @NonNull
  public final TextView tvScan;

  /**
   * Private; the only caller is bind, which passes views it has just confirmed non-null.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivDefaultQr,
      @NonNull ImageView ivLogoText, @NonNull LinearLayout ivNfc, @NonNull ImageView ivNfcImag,
      @NonNull ImageView ivQr, @NonNull LinearLayout llDefaultQr, @NonNull LinearLayout llNfc,
      @NonNull LinearLayout llQr, @NonNull TextView tvDefaultScan, @NonNull TextView tvNfcStart,
      @NonNull TextView tvProblems, @NonNull TextView tvScan) {
    this.rootView = rootView;
    this.ivDefaultQr = ivDefaultQr;
    this.ivLogoText = ivLogoText;
    this.ivNfc = ivNfc;
    this.ivNfcImag = ivNfcImag;
    this.ivQr = ivQr;
    this.llDefaultQr = llDefaultQr;
    this.llNfc = llNfc;
    this.llQr = llQr;
    this.tvDefaultScan = tvDefaultScan;
    this.tvNfcStart = tvNfcStart;
    this.tvProblems = tvProblems;
    this.tvScan = tvScan;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent; the layout is always inflated detached first and
   * then added, so the view handed to bind is the layout root either way.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id for the error message.
    int id;
    // Ids are resolved in this fixed order, so when several are missing the exception names only
    // the earliest, e.g. iv_default_qr before tv_scan.
    missingId: {
      id = R.id.iv_default_qr;
      ImageView ivDefaultQr = rootView.findViewById(id);
      if (ivDefaultQr == null) {
        break missingId;
      }

      id = R.id.iv_logo_text;
      ImageView ivLogoText = rootView.findViewById(id);
      if (ivLogoText == null) {
        break missingId;
      }

      id = R.id.iv_nfc;
      LinearLayout ivNfc = rootView.findViewById(id);
      if (ivNfc == null) {
        break missingId;
      }

      id = R.id.iv_nfc_imag;
      ImageView ivNfcImag = rootView.findViewById(id);
      if (ivNfcImag == null) {
        break missingId;
      }

      id = R.id.iv_qr;
      ImageView ivQr = rootView.findViewById(id);
      if (ivQr == null) {
        break missingId;
      }

      id = R.id.ll_default_qr;
      LinearLayout llDefaultQr = rootView.findViewById(id);
      if (llDefaultQr == null) {
        break missingId;
      }

      id = R.id.ll_nfc;
      LinearLayout llNfc = rootView.findViewById(id);
      if (llNfc == null) {
        break missingId;
      }

      id = R.id.ll_qr;
      LinearLayout llQr = rootView.findViewById(id);
      if (llQr == null) {
        break missingId;
      }

      id = R.id.tv_default_scan;
      TextView tvDefaultScan = rootView.findViewById(id);
      if (tvDefaultScan == null) {
        break missingId;
      }

      id = R.id.tv_nfc_start;
      TextView tvNfcStart = rootView.findViewById(id);
      if (tvNfcStart == null) {
        break missingId;
      }

      id = R.id.tv_problems;
      TextView tvProblems = rootView.findViewById(id);
      if (tvProblems == null) {
        break missingId;
      }

      id = R.id.tv_scan;
      TextView tvScan = rootView.findViewById(id);
      if (tvScan == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless rootView is a ConstraintLayout, the type getRoot
      // returns.
      return new FragmentHomeBinding((ConstraintLayout) rootView, ivDefaultQr, ivLogoText, ivNfc,
          ivNfcImag, ivQr, llDefaultQr, llNfc, llQr, tvDefaultScan, tvNfcStart, tvProblems, tvScan);
    }
    // getResourceName turns the int id into its package:type/entry name, e.g. one ending in
    // :id/tv_problems when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
