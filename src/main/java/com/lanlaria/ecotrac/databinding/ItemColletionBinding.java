/*
 * Holds typed references to the views of the item_colletion layout: a RelativeLayout root with
 * four text views and one image view. Both inflate paths build the view tree and pass it to bind.
 * bind looks up each child by id, stops at the first one absent, and otherwise wraps them all in
 * an instance whose getRoot returns the root.
 */
package com.lanlaria.ecotrac.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanlaria.ecotrac.R;

public final class ItemColletionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView code;

  @NonNull
  public final ImageView collctionIcon;

  @NonNull
  public final TextView goodsName;

  @NonNull
  public final TextView goodsPrice;

  @NonNull
  public final TextView tag;

  private ItemColletionBinding(@NonNull RelativeLayout rootView, @NonNull TextView code,
      @NonNull ImageView collctionIcon, @NonNull TextView goodsName,
      @NonNull TextView goodsPrice, @NonNull TextView tag) {
    this.rootView = rootView;
    this.code = code;
    this.collctionIcon = collctionIcon;
    this.goodsName = goodsName;
    this.goodsPrice = goodsPrice;
    this.tag = tag;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemColletionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemColletionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so attaching happens at most once, through addView
    // below. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.item_colletion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemColletionBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it names the view that was missing. If
    // goodsName is absent, the first two checks pass, id ends as R.id.goodsName, and that resource
    // name goes into the message.
    int id;
    missingId: {
      id = R.id.code;
      TextView code = rootView.findViewById(id);
      if (code == null) {
        break missingId;
      }

      id = R.id.collctionIcon;
      ImageView collctionIcon = rootView.findViewById(id);
      if (collctionIcon == null) {
        break missingId;
      }

      id = R.id.goodsName;
      TextView goodsName = rootView.findViewById(id);
      if (goodsName == null) {
        break missingId;
      }

      id = R.id.goodsPrice;
      TextView goodsPrice = rootView.findViewById(id);
      if (goodsPrice == null) {
        break missingId;
      }

      id = R.id.tag;
      TextView tag = rootView.findViewById(id);
      if (tag == null) {
        break missingId;
      }

      // The cast requires the bound view to be a RelativeLayout; any other root throws
      // ClassCastException.
      return new ItemColletionBinding((RelativeLayout) rootView, code, collctionIcon, goodsName,
          goodsPrice, tag);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
