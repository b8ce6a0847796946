// Stand-in for the one-key login SDK (not served): how the authorisation page looks. The stand-in page
// uses the content view, the login button's text, the privacy text and its base colour, and the auto-close flag.
package com.rich.oauth.core;

import android.view.View;

/**
 * Builder setters that carry their value into the built config keep it; the remaining setters
 * return the builder and drop their argument, and the window mode, theme id, back-button and
 * number-colour values stay on the builder only, so the authorisation page never sees them.
 */
public class UIConfigBuild {
    final View authContentView;
    final String loginBtnText;
    final String privacyContentText;
    final Integer clauseBaseColor;
    final String checkTipText;
    final boolean autoClosAuthPage;

    private UIConfigBuild(Builder b) {
        authContentView = b.authContentView;
        loginBtnText = b.loginBtnText;
        privacyContentText = b.privacyContentText;
        clauseBaseColor = b.clauseBaseColor;
        checkTipText = b.checkTipText;
        autoClosAuthPage = b.autoClosAuthPage;
    }

    public static class Builder {
        private boolean authPageWindowMode;
        private int authPageWindowThemeId;
        private boolean windowBackButtonWroks;
        private int numberColor;
        private View authContentView;
        private String loginBtnText;
        private String privacyContentText;
        private Integer clauseBaseColor;
        private String checkTipText;
        private boolean autoClosAuthPage;

        public boolean getAuthPageWindowMode() { return authPageWindowMode; }
        public void setAuthPageWindowMode(boolean v) { authPageWindowMode = v; }
        public int getAuthPageWindowThemeId() { return authPageWindowThemeId; }
        public void setAuthPageWindowThemeId(int v) { authPageWindowThemeId = v; }
        public boolean isWindowBackButtonWroks() { return windowBackButtonWroks; }
        public void setWindowBackButtonWroks(boolean v) { windowBackButtonWroks = v; }
        public int getNumberColor() { return numberColor; }
        public void setNumberColor(int v) { numberColor = v; }

        public Builder setAuthContentView(View v) { authContentView = v; return this; }
        public Builder setNumberSize(int size, boolean dp) { return this; }
        public Builder setNumFieldOffsetY(int v) { return this; }
        public Builder setLogBtnOffsetY(int v) { return this; }
        public Builder setLogBtnMarginLeft(int v) { return this; }
        public Builder setLogBtnMarginRight(int v) { return this; }
        public Builder setLoginBtnHight(int v) { return this; }
        public Builder setLoginBtnText(String v) { loginBtnText = v; return this; }
        public Builder setLoginBtnTextSize(int v) { return this; }
        public Builder setLoginBtnTextColor(int v) { return this; }
        public Builder setLoginBtnBg(int v) { return this; }
        public Builder setPrivacyOffsetY(int v) { return this; }
        public Builder setPrivacyMarginLeft(int v) { return this; }
        public Builder setPrivacyMarginRight(int v) { return this; }
        public Builder setCheckTipText(String v) { checkTipText = v; return this; }
        public Builder setProtocol(String name, String url) { return this; }
        public Builder setPrivacyContentText(String v) { privacyContentText = v; return this; }
        public Builder setPrivacyTextSize(int v) { return this; }
        public Builder setClauseBaseColor(int v) { clauseBaseColor = v; return this; }
        public Builder setClauseColor(int v) { return this; }
        public Builder setCheckBoxImageWidth(int v) { return this; }
        public Builder setCheckBoxImageheight(int v) { return this; }
        public Builder setAppLanguageType(int v) { return this; }
        public Builder setAutoClosAuthPage(boolean v) { autoClosAuthPage = v; return this; }

        public UIConfigBuild build() {
            return new UIConfigBuild(this);
        }
    }
}
