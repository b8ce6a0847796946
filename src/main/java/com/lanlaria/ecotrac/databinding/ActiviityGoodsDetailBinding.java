/*
 * Wraps the activiity_goods_detail layout so callers get its title TextView, Toolbar and WebView
 * as typed, non-null fields instead of repeated lookups. Either inflate overload builds the view
 * tree and hands it to bind. bind looks up each view once and throws if one is absent. getRoot
 * then returns the ConstraintLayout for the caller to install.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

public final class ActiviityGoodsDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final WebView webview;

  private ActiviityGoodsDetailBinding(@NonNull ConstraintLayout rootView, @NonNull TextView title,
      @NonNull Toolbar toolbar, @NonNull WebView webview) {
    this.rootView = rootView;
    this.title = title;
    this.toolbar = toolbar;
    this.webview = webview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActiviityGoodsDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the inflated root gets no layout params from a container
    // and stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActiviityGoodsDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so its layout params apply to the root. Attaching is left false
    // here and done by addView below, because an attached inflate would return the parent, and
    // bind must receive the layout root itself.
    View root = inflater.inflate(R.layout.activiity_goods_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActiviityGoodsDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = rootView.findViewById(id);
      if (webview == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new ActiviityGoodsDetailBinding((ConstraintLayout) rootView, title, toolbar, webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
