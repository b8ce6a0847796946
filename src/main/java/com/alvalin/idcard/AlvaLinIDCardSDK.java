/*
 * Static entry point for the ID card features: it checks arguments and forwards each call to the
 * IDCardSDK singleton. registerSDK stores the context, ids and signer on that singleton and starts
 * token registration. Card operations take an NFC Tag and report through the nested callback
 * interfaces. IDCardData carries a card result (vid, public key, address, mnemonic words) and can
 * travel between Android components as a Parcelable.
 */
package com.alvalin.idcard;

import android.content.Context;
import android.nfc.Tag;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvalin.common.register.SignAction;
import com.alvalin.common.utils.Preconditions;

import java.util.List;

public class AlvaLinIDCardSDK {

    private AlvaLinIDCardSDK() {
        // Throwing here keeps the class static-only, even when the private constructor is reached
        // by reflection.
        throw new RuntimeException(getClass().getSimpleName() + " should not be instantiated");
    }

    public static void registerSDK(Context context, String verifyId, SignAction signAction) {

        // The same value serves as both verify id and project id.
        registerSDK(context, verifyId, verifyId, signAction);
    }

    /**
     * @param verifyId  验证id
     * @param projectId 应用id
     * @throws IllegalArgumentException Parameter验证失败抛出该异常
     */
    public static void registerSDK(Context context, String verifyId, String projectId, SignAction signAction) throws IllegalArgumentException {
        // If a check throws, init is never reached, so the singleton keeps its earlier state.
        Preconditions.checkParameterNotEmpty(verifyId, "VerifyId can't be null");
        Preconditions.checkParameterNotEmpty(projectId, "VerifyId can't be null");

        IDCardSDK.get().init(context, verifyId, projectId, signAction);

    }

    public static void createIdCard(Tag tag, byte[] salt, String password, CreateCardCallback createCardCallback) {

        // Only the password is checked; tag and salt go to the task unchecked.
        Preconditions.checkParameterNotEmpty(password, "password can't be null");

        IDCardSDK.get().createIdCard(tag, salt, password, createCardCallback);

    }

    public static void importIdCard(Tag tag, byte[] salt, String password, CreateCardCallback createCardCallback) {

        // Same checks as createIdCard; only the task that runs differs.
        Preconditions.checkParameterNotEmpty(password, "password can't be null");

        IDCardSDK.get().importIdCard(tag, salt, password, createCardCallback);

    }

    public static void signIdCard(Tag tag, String hash, String password, SignCardCallback signCardCallback) {

        // hash is passed on unchecked; the signature comes back through signCardCallback.
        Preconditions.checkParameterNotEmpty(password, "password can't be null");

        IDCardSDK.get().signIdCard(tag, hash, password, signCardCallback);

    }



    /**
     * Holds the values reported after a card is created or imported.
     */
    public static class IDCardData implements Parcelable {

        private String vid;

        private String publicKey;

        private String address;

        private List<String> mnemonicWords;

        public String getVid() {
            return vid;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }

        public String getPublicKey() {
            return publicKey;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public List<String> getMnemonicWords() {
            return mnemonicWords;
        }

        public void setMnemonicWords(List<String> mnemonicWords) {
            this.mnemonicWords = mnemonicWords;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the Parcel constructor; swapping one
            // side mixes up the fields.
            dest.writeString(this.vid);
            dest.writeString(this.publicKey);
            dest.writeString(this.address);
            dest.writeStringList(this.mnemonicWords);
        }

        public IDCardData() {
        }

        protected IDCardData(Parcel in) {
            this.vid = in.readString();
            this.publicKey = in.readString();
            this.address = in.readString();
            this.mnemonicWords = in.createStringArrayList();
        }

        /**
         * Android looks up this static CREATOR by name to rebuild IDCardData and arrays of it from
         * a Parcel.
         */
        public static final Parcelable.Creator<IDCardData> CREATOR = new Parcelable.Creator<IDCardData>() {
            @Override
            public IDCardData createFromParcel(Parcel source) {
                return new IDCardData(source);
            }

            @Override
            public IDCardData[] newArray(int size) {
                return new IDCardData[size];
            }
        };
    }

    public interface CreateCardCallback {
        /**
         * Called when a result has been acquired.
         *
         * @param idCardData the card data after the id card was added
         */
        void onResultReceived(IDCardData idCardData);
    }

    public interface SignCardCallback {
        /**
         * Called when a result has been acquired.
         *
         * @param hash sign calllback result
         */
        void onResultReceived(String hash);
    }
}
