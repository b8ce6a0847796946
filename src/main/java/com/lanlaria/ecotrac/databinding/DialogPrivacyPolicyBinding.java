/*
 * Inflates the dialog_privacy_policy layout and binds its root RelativeLayout, two TextViews
 * (cancel and sure), the LinearLayout contorlL and a WebView. The inflate overloads and direct
 * bind calls share one path. bind checks the four IDs in order and either constructs the holder or
 * throws, naming the first absent ID. getRoot returns a RelativeLayout, so bind requires that root
 * type.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

public final class DialogPrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final LinearLayout contorlL;

  @NonNull
  public final TextView sure;

  @NonNull
  public final WebView webView;

  private DialogPrivacyPolicyBinding(@NonNull RelativeLayout rootView, @NonNull TextView cancel,
      @NonNull LinearLayout contorlL, @NonNull TextView sure, @NonNull WebView webView) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.contorlL = contorlL;
    this.sure = sure;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root. The root itself comes back because
    // attachToRoot is false, and addView attaches it when asked.
    View root = inflater.inflate(R.layout.dialog_privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrivacyPolicyBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.cancel;
      TextView cancel = (TextView) rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.contorlL;
      LinearLayout contorlL = (LinearLayout) rootView.findViewById(id);
      if (contorlL == null) {
        break missingId;
      }

      id = R.id.sure;
      TextView sure = (TextView) rootView.findViewById(id);
      if (sure == null) {
        break missingId;
      }

      id = R.id.webView;
      // If this ID exists on a view that is not a WebView, the cast throws ClassCastException
      // rather than reporting a missing ID.
      WebView webView = (WebView) rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      return new DialogPrivacyPolicyBinding((RelativeLayout) rootView, cancel, contorlL, sure,
          webView);
    }
    // id holds whichever of cancel, contorlL, sure or webView was looked up last, so the message
    // names exactly the first missing one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
