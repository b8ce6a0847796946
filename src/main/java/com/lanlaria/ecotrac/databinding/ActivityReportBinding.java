/*
 * Wraps the report screen layout, R.layout.activity_report, exposing three RelativeLayout areas, a
 * RecyclerView, an EditText, a Toolbar and a commit TextView as fields. The inflate overloads
 * build the tree and hand it to bind. bind finds all seven children by id in field order and
 * throws before construction if any is absent, so a returned instance never holds a null child.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

public final class ActivityReportBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout cameraL;

  @NonNull
  public final RelativeLayout mediaL;

  @NonNull
  public final RecyclerView picRecyclers;

  @NonNull
  public final EditText reportContent;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RelativeLayout tukuL;

  @NonNull
  public final TextView tvCommit;

  private ActivityReportBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout cameraL, @NonNull RelativeLayout mediaL,
      @NonNull RecyclerView picRecyclers, @NonNull EditText reportContent,
      @NonNull Toolbar toolbar, @NonNull RelativeLayout tukuL, @NonNull TextView tvCommit) {
    this.rootView = rootView;
    this.cameraL = cameraL;
    this.mediaL = mediaL;
    this.picRecyclers = picRecyclers;
    this.reportContent = reportContent;
    this.toolbar = toolbar;
    this.tukuL = tukuL;
    this.tvCommit = tvCommit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReportBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is not attached and gets no layout parameters from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the layout root that bind expects rather than the
    // parent.
    View root = inflater.inflate(R.layout.activity_report, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here, before any
      // lookup.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also wraps a tree inflated elsewhere; its root must be a ConstraintLayout and each found view
   * must match its cast, or ClassCastException is thrown.
   */
  @NonNull
  public static ActivityReportBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cameraL;
      RelativeLayout cameraL = (RelativeLayout) rootView.findViewById(id);
      if (cameraL == null) {
        break missingId;
      }

      id = R.id.mediaL;
      RelativeLayout mediaL = (RelativeLayout) rootView.findViewById(id);
      if (mediaL == null) {
        break missingId;
      }

      id = R.id.picRecyclers;
      // The RecyclerView is only looked up; this class sets no adapter or layout manager on it.
      RecyclerView picRecyclers = (RecyclerView) rootView.findViewById(id);
      if (picRecyclers == null) {
        break missingId;
      }

      id = R.id.reportContent;
      EditText reportContent = (EditText) rootView.findViewById(id);
      if (reportContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tukuL;
      RelativeLayout tukuL = (RelativeLayout) rootView.findViewById(id);
      if (tukuL == null) {
        break missingId;
      }

      id = R.id.tv_commit;
      TextView tvCommit = (TextView) rootView.findViewById(id);
      if (tvCommit == null) {
        break missingId;
      }

      return new ActivityReportBinding((ConstraintLayout) rootView, cameraL, mediaL, picRecyclers,
          reportContent, toolbar, tukuL, tvCommit);
    }
    // Example: in a tree lacking reportContent, the lookup of reportContent is the last to run, id
    // holds R.id.reportContent, and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
