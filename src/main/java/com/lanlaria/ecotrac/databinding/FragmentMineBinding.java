/*
 * Collects twenty-nine views of the fragment_mine layout into public final fields under a
 * ConstraintLayout root, among them eight cl_bind_ ConstraintLayouts and eight TextViews with
 * _bind_status ids. inflate inflates the layout and passes its root to bind; bind runs twenty-nine
 * lookups in one labelled block, and only when every one returns a view does it call the private
 * constructor. The first null lookup skips the rest and throws NullPointerException with that id's
 * resource name, so anyone editing fragment_mine must keep every id here present and of the
 * declared type.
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

import de.hdodenhof.circleimageview.CircleImageView;

public final class FragmentMineBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, typed as ConstraintLayout because bind casts the given root to
   * that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as TextView, so the view under btn_login may be any TextView subclass, such as a
   * Button.
   */
  @NonNull
  public final TextView btnLogin;

  /**
   * The eight cl_bind_ containers are typed as ConstraintLayout, so each needs a ConstraintLayout
   * or subclass in the layout.
   */
  @NonNull
  public final ConstraintLayout clBindAlipay;

  @NonNull
  public final ConstraintLayout clBindApple;

  @NonNull
  public final ConstraintLayout clBindFacebook;

  @NonNull
  public final ConstraintLayout clBindGoogle;

  @NonNull
  public final ConstraintLayout clBindLinedIn;

  @NonNull
  public final ConstraintLayout clBindQq;

  @NonNull
  public final ConstraintLayout clBindTwitter;

  @NonNull
  public final ConstraintLayout clBindWechat;

  @NonNull
  public final ConstraintLayout clInfo;

  @NonNull
  public final ConstraintLayout clMyCollection;

  @NonNull
  public final ConstraintLayout clPrivacy;

  @NonNull
  public final ConstraintLayout clSupport;

  /**
   * Looked up under the id cnL in that exact case; the view must be a LinearLayout or subclass,
   * and the same holds for egL.
   */
  @NonNull
  public final LinearLayout cnL;

  @NonNull
  public final LinearLayout egL;

  /**
   * CircleImageView comes from the de.hdodenhof circleimageview library, so the layout's iv_head
   * view must be that class or a subclass, not a plain ImageView.
   */
  @NonNull
  public final CircleImageView ivHead;

  @NonNull
  public final ImageView ivTopBg;

  /**
   * The eight fields ending in BindStatus are all TextViews looked up by ids ending in
   * _bind_status.
   */
  @NonNull
  public final TextView tvAlipayBindStatus;

  @NonNull
  public final TextView tvAppleBindStatus;

  @NonNull
  public final TextView tvCollectNum;

  @NonNull
  public final TextView tvFacebookBindStatus;

  @NonNull
  public final TextView tvGoogleBindStatus;

  @NonNull
  public final TextView tvIntro;

  @NonNull
  public final TextView tvLinedInBindStatus;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvQqBindStatus;

  @NonNull
  public final TextView tvTwitterBindStatus;

  @NonNull
  public final TextView tvWechatBindStatus;

  /**
   * Takes the root plus twenty-nine views in field order; bind passes them positionally, so
   * reordering parameters of the same type would swap fields without a compile error.
   */
  private FragmentMineBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnLogin,
      @NonNull ConstraintLayout clBindAlipay, @NonNull ConstraintLayout clBindApple,
      @NonNull ConstraintLayout clBindFacebook, @NonNull ConstraintLayout clBindGoogle,
      @NonNull ConstraintLayout clBindLinedIn, @NonNull ConstraintLayout clBindQq,
      @NonNull ConstraintLayout clBindTwitter, @NonNull ConstraintLayout clBindWechat,
      @NonNull ConstraintLayout clInfo, @NonNull ConstraintLayout clMyCollection,
      @NonNull ConstraintLayout clPrivacy, @NonNull ConstraintLayout clSupport,
      @NonNull LinearLayout cnL, @NonNull LinearLayout egL, @NonNull CircleImageView ivHead,
      @NonNull ImageView ivTopBg, @NonNull TextView tvAlipayBindStatus,
      @NonNull TextView tvAppleBindStatus, @NonNull TextView tvCollectNum,
      @NonNull TextView tvFacebookBindStatus, @NonNull TextView tvGoogleBindStatus,
      @NonNull TextView tvIntro, @NonNull TextView tvLinedInBindStatus, @NonNull TextView tvLogout,
      @NonNull TextView tvNickname, @NonNull TextView tvQqBindStatus,
      @NonNull TextView tvTwitterBindStatus, @NonNull TextView tvWechatBindStatus) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.clBindAlipay = clBindAlipay;
    this.clBindApple = clBindApple;
    this.clBindFacebook = clBindFacebook;
    this.clBindGoogle = clBindGoogle;
    this.clBindLinedIn = clBindLinedIn;
    this.clBindQq = clBindQq;
    this.clBindTwitter = clBindTwitter;
    this.clBindWechat = clBindWechat;
    this.clInfo = clInfo;
    this.clMyCollection = clMyCollection;
    this.clPrivacy = clPrivacy;
    this.clSupport = clSupport;
    this.cnL = cnL;
    this.egL = egL;
    this.ivHead = ivHead;
    this.ivTopBg = ivTopBg;
    this.tvAlipayBindStatus = tvAlipayBindStatus;
    this.tvAppleBindStatus = tvAppleBindStatus;
    this.tvCollectNum = tvCollectNum;
    this.tvFacebookBindStatus = tvFacebookBindStatus;
    this.tvGoogleBindStatus = tvGoogleBindStatus;
    this.tvIntro = tvIntro;
    this.tvLinedInBindStatus = tvLinedInBindStatus;
    this.tvLogout = tvLogout;
    this.tvNickname = tvNickname;
    this.tvQqBindStatus = tvQqBindStatus;
    this.tvTwitterBindStatus = tvTwitterBindStatus;
    this.tvWechatBindStatus = tvWechatBindStatus;
  }

  /**
   * Returns the root cast in bind, the same instance on every call.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater ignores the root's layout_ attributes from XML and leaves the
   * view detached until a caller adds it.
   */
  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding afterwards means the returned view is always the
    // fragment_mine root, which bind requires.
    View root = inflater.inflate(R.layout.fragment_mine, parent, false);
    // parent must be non-null here; a null parent with attachToParent true throws
    // NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: rootView is a ConstraintLayout containing all twenty-nine ids; the search covers
   * rootView itself and every descendant.
   */
  @NonNull
  public static FragmentMineBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id for the error message.
    int id;
    missingId: {
      // btn_login is checked first, so it is reported whenever it is missing, regardless of other
      // gaps.
      id = R.id.btn_login;
      TextView btnLogin = rootView.findViewById(id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.cl_bind_alipay;
      ConstraintLayout clBindAlipay = rootView.findViewById(id);
      if (clBindAlipay == null) {
        break missingId;
      }

      id = R.id.cl_bind_apple;
      ConstraintLayout clBindApple = rootView.findViewById(id);
      if (clBindApple == null) {
        break missingId;
      }

      id = R.id.cl_bind_facebook;
      ConstraintLayout clBindFacebook = rootView.findViewById(id);
      if (clBindFacebook == null) {
        break missingId;
      }

      id = R.id.cl_bind_google;
      ConstraintLayout clBindGoogle = rootView.findViewById(id);
      if (clBindGoogle == null) {
        break missingId;
      }

      // The id is spelled cl_bind_linedIn with mixed case, and this reference must match the
      // layout's spelling exactly.
      id = R.id.cl_bind_linedIn;
      ConstraintLayout clBindLinedIn = rootView.findViewById(id);
      if (clBindLinedIn == null) {
        break missingId;
      }

      id = R.id.cl_bind_qq;
      ConstraintLayout clBindQq = rootView.findViewById(id);
      if (clBindQq == null) {
        break missingId;
      }

      id = R.id.cl_bind_twitter;
      ConstraintLayout clBindTwitter = rootView.findViewById(id);
      if (clBindTwitter == null) {
        break missingId;
      }

      id = R.id.cl_bind_wechat;
      ConstraintLayout clBindWechat = rootView.findViewById(id);
      if (clBindWechat == null) {
        break missingId;
      }

      // clInfo, like cnL and egL below, is a camelCase id rather than snake_case; each field name
      // equals its id here.
      id = R.id.clInfo;
      ConstraintLayout clInfo = rootView.findViewById(id);
      if (clInfo == null) {
        break missingId;
      }

      id = R.id.cl_my_collection;
      ConstraintLayout clMyCollection = rootView.findViewById(id);
      if (clMyCollection == null) {
        break missingId;
      }

      id = R.id.cl_privacy;
      ConstraintLayout clPrivacy = rootView.findViewById(id);
      if (clPrivacy == null) {
        break missingId;
      }

      id = R.id.cl_support;
      ConstraintLayout clSupport = rootView.findViewById(id);
      if (clSupport == null) {
        break missingId;
      }

      id = R.id.cnL;
      LinearLayout cnL = rootView.findViewById(id);
      if (cnL == null) {
        break missingId;
      }

      id = R.id.egL;
      LinearLayout egL = rootView.findViewById(id);
      if (egL == null) {
        break missingId;
      }

      id = R.id.iv_head;
      // A view under iv_head of any other class fails this assignment with ClassCastException,
      // before the null check runs.
      CircleImageView ivHead = rootView.findViewById(id);
      if (ivHead == null) {
        break missingId;
      }

      id = R.id.iv_top_bg;
      ImageView ivTopBg = rootView.findViewById(id);
      if (ivTopBg == null) {
        break missingId;
      }

      id = R.id.tv_alipay_bind_status;
      TextView tvAlipayBindStatus = rootView.findViewById(id);
      if (tvAlipayBindStatus == null) {
        break missingId;
      }

      id = R.id.tv_apple_bind_status;
      TextView tvAppleBindStatus = rootView.findViewById(id);
      if (tvAppleBindStatus == null) {
        break missingId;
      }

      id = R.id.tv_collect_num;
      TextView tvCollectNum = rootView.findViewById(id);
      if (tvCollectNum == null) {
        break missingId;
      }

      id = R.id.tv_facebook_bind_status;
      TextView tvFacebookBindStatus = rootView.findViewById(id);
      if (tvFacebookBindStatus == null) {
        break missingId;
      }

      id = R.id.tv_google_bind_status;
      TextView tvGoogleBindStatus = rootView.findViewById(id);
      if (tvGoogleBindStatus == null) {
        break missingId;
      }

      id = R.id.tv_intro;
      TextView tvIntro = rootView.findViewById(id);
      if (tvIntro == null) {
        break missingId;
      }

      id = R.id.tv_linedIn_bind_status;
      TextView tvLinedInBindStatus = rootView.findViewById(id);
      if (tvLinedInBindStatus == null) {
        break missingId;
      }

      id = R.id.tv_logout;
      TextView tvLogout = rootView.findViewById(id);
      if (tvLogout == null) {
        break missingId;
      }

      id = R.id.tv_nickname;
      TextView tvNickname = rootView.findViewById(id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.tv_qq_bind_status;
      TextView tvQqBindStatus = rootView.findViewById(id);
      if (tvQqBindStatus == null) {
        break missingId;
      }

      id = R.id.tv_twitter_bind_status;
      TextView tvTwitterBindStatus = rootView.findViewById(id);
      if (tvTwitterBindStatus == null) {
        break missingId;
      }

      // Last of twenty-nine lookups; reaching the return below means every field is non-null.
      id = R.id.tv_wechat_bind_status;
      TextView tvWechatBindStatus = rootView.findViewById(id);
      if (tvWechatBindStatus == null) {
        break missingId;
      }

      // The cast is the last check: a root that is not a ConstraintLayout passes every lookup and
      // only then throws ClassCastException.
      return new FragmentMineBinding((ConstraintLayout) rootView, btnLogin, clBindAlipay,
          clBindApple, clBindFacebook, clBindGoogle, clBindLinedIn, clBindQq, clBindTwitter,
          clBindWechat, clInfo, clMyCollection, clPrivacy, clSupport, cnL, egL, ivHead, ivTopBg,
          tvAlipayBindStatus, tvAppleBindStatus, tvCollectNum, tvFacebookBindStatus,
          tvGoogleBindStatus, tvIntro, tvLinedInBindStatus, tvLogout, tvNickname, tvQqBindStatus,
          tvTwitterBindStatus, tvWechatBindStatus);
    }
    // For a missing tv_wechat_bind_status, the last lookup, the message ends with
    // :id/tv_wechat_bind_status after the package name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
