/*
 * Binds the web view screen layout, R.layout.activity_webview, exposing a WebView, a title and a
 * content TextView, and a bar made of a RelativeLayout with two ImageViews. As with the other
 * bindings, inflate produces the tree and delegates to bind. bind resolves six ids in a fixed
 * order and constructs the object only when every one is found.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

public final class ActivityWebviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeIv;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView toHome;

  /**
   * Unlike the Toolbar-typed toolbar fields elsewhere, the view under the id toolbar here is a
   * RelativeLayout, so code written against another screen's toolbar field does not carry over.
   */
  @NonNull
  public final RelativeLayout toolbar;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final WebView webview;

  private ActivityWebviewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeIv,
      @NonNull TextView title, @NonNull ImageView toHome, @NonNull RelativeLayout toolbar,
      @NonNull TextView tvContent, @NonNull WebView webview) {
    this.rootView = rootView;
    this.closeIv = closeIv;
    this.title = title;
    this.toHome = toHome;
    this.toolbar = toolbar;
    this.tvContent = tvContent;
    this.webview = webview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view the ConstraintLayout root that bind
    // casts.
    View root = inflater.inflate(R.layout.activity_webview, parent, false);
    // attachToParent true needs a non-null parent, otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.closeIv;
      ImageView closeIv = (ImageView) rootView.findViewById(id);
      if (closeIv == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toHome;
      ImageView toHome = (ImageView) rootView.findViewById(id);
      if (toHome == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // A Toolbar placed under this shared id name would fail this RelativeLayout cast with
      // ClassCastException.
      RelativeLayout toolbar = (RelativeLayout) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = (TextView) rootView.findViewById(id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.webview;
      // The WebView is only looked up; this class applies no settings and loads no page.
      WebView webview = (WebView) rootView.findViewById(id);
      if (webview == null) {
        break missingId;
      }

      return new ActivityWebviewBinding((ConstraintLayout) rootView, closeIv, title, toHome,
          toolbar, tvContent, webview);
    }
    // Example: if closeIv and title are found but toHome is missing, id is left at R.id.toHome,
    // the remaining three lookups are skipped, and the message names toHome.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
