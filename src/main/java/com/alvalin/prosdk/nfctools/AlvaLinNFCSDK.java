package com.alvalin.prosdk.nfctools;

import android.app.Activity;
import android.content.Context;

import com.alvalin.common.ChainMode;
import com.alvalin.common.GlobalConfig;
import com.alvalin.common.VersionInfo;
import com.alvalin.common.register.SignAction;
import com.alvalin.common.utils.Preconditions;
import com.alvalin.prosdk.network.bean.ProductResult;
import com.alvalin.prosdk.network.bean.VerifyResult;

/**
 * <p>Note: ProofOfPlus-NFC SDK provides basic functions and interfaces such as access to
 * coin card information and verification. You can use the interface provided by this SDK to access the coin card.
 */
public class AlvaLinNFCSDK {

    /**
     * ProofOfPlus-NFC SDK external callback interface.
     */
    public interface NfcSDKCallback {

        /**
         * <p>Note: the callback when starting authenticating.</p>
         */
        void onVerifyStart();

        /**
         * <p>Note: the callback when receiving the data of the current authenticated product.</p>
         *
         * @param verifyResult: the product verification data of the coin card you just approached.
         */
        void onResultReceived(VerifyResult verifyResult);
    }

    /**
     * ProofOfPlus-NFC SDK external callback interface.
     */
    public interface SKUSDKCallback {

        /**
         * <p>Note: the callback when starting authenticating.</p>
         */
        void onVerifyStart();

        /**
         * <p>Note: the callback when SKU information is obtained.</p>
         * @param productResult: the sku product information of the authenticated coin card.
         */
        void onResultReceived(ProductResult productResult);

        /**
         * <p>Note: the callback when the tag connection is closed.</p>
         */
        void onTagConnectClose();
    }

    private AlvaLinNFCSDK() {
        throw new RuntimeException(getClass().getSimpleName() + " should not be instantiated");
    }

    /**
     * Get current ProofOfPlus-NFC version.
     */
    public static String getVersion() {
        return VersionInfo.getVersion();
    }

    /**
     * Register plus-nfc sdk.
     * @param context  The application context.
     * @param verifyCode  Call the plus-nfc SDK using this value.
     * @param signAction Provide signature services for verifying non-digital asset products.
     */
    public static void registerSDK(Context context, String verifyCode, SignAction signAction) {
        registerSDK(context, verifyCode, verifyCode, signAction);
    }

    public static void addAlternateVerifyId(String verifyCode){
        Preconditions.checkParameterNotEmpty(verifyCode, "VerifyId can't be null");
        NfcSDK.get().addAlternateVerifyId(verifyCode);
    }

    /**
     * Register plus sdk.
     * @param context  The application context.
     * @param verifyCode  Call the plus-nfc SDK using this value.
     * @param projectId  The project id.
     * @param signAction Provide signature services for verifying non-digital asset products.
     */
    public static void registerSDK(Context context, String verifyCode, String projectId, SignAction signAction) throws IllegalArgumentException {
        Preconditions.checkParameterNotEmpty(verifyCode, "VerifyId can't be null");
        Preconditions.checkParameterNotEmpty(projectId, "VerifyId can't be null");
        NfcSDK.get().init(context, verifyCode, projectId, signAction);
    }

    /**
     * Deprecated; has no effect.
     *
     * @param chainMode Chain mode, reference to ChainMode.
     */
    @Deprecated
    public static void setChainMode(ChainMode chainMode) {
    }

    /**
     * <p>Note: start verifying the coin card and call back the product data according to the result of
     * the request.</p>
     *
     * @param activity : current app active scene.
     * @param callback : return product verification results.
     */
    public static void onResume(Activity activity, NfcSDKCallback callback) {
        NfcSDK.get().start(activity, callback);
    }

    /**
     * Deprecated; isTagHandled is ignored.
     */
    @Deprecated
    public static void onResume(Activity activity, NfcSDKCallback callback, boolean isTagHandled) {
        NfcSDK.get().start(activity, callback);
    }

    /**
     * <p>Note: start verifying the coin card and call back the product SKU information according to the result of
     * the request.</p>
     *
     * @param activity : current app active scene.
     * @param callback : return product SKU information.
     */
    public static void onResumeWithSKUInfo(Activity activity, SKUSDKCallback callback) {
        NfcSDK.get().start(activity, callback);
    }

    /**
     * <p>Note: call this method when the app is paused.</p>
     */
    public static void onPause() {
        NfcSDK.get().pause();
    }

    /**
     * <p>Note: this method will be called when the app is destroyed to recycle resources.</p>
     */
    public static void onDestroy() {
        NfcSDK.get().close();
    }

    /**
     * <p>Note: manually verify the vid product and get the result.</p>
     * @param vIdOrUrl : vid or url to be verified.
     * @param callback : return product verification results.
     */
    public static void verifyQRCode(String vIdOrUrl, NfcSDKCallback callback) {
        NfcSDK.get().verifyVid(vIdOrUrl, callback);
    }

    public static void getQRCodeSKUInfo(String vIdOrUrl, SKUSDKCallback callback) {
        NfcSDK.get().getQRCodeVidSKUInfo(vIdOrUrl, callback);
    }

    /**
     * <p>Note: enable or disable debug mode.</p>
     */
    public static void setDebugMode(boolean isDebugMode) {
        GlobalConfig.setDebugMode(isDebugMode);
    }

    /**
     * Deprecated; has no effect.
     * @param signature chip private signature
     */
    @Deprecated
    public static void registerSignature(String signature){}

    /**
     * Deprecated; has no effect.
     * @param signature chip private signature
     * @param signerAppId the signer app id
     */
    @Deprecated
    public static void registerSignature(String signature, String signerAppId){}
}
