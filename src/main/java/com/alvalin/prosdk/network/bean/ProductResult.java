/*
 * Carries a product lookup outcome: a code, a formatted vid, a URL with its authorization flag,
 * the chain type, a nested SKUInfo, a tc4 flag and an access token. Setters or Gson fill it, and
 * it moves between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the fields in the same order.
 */
package com.alvalin.prosdk.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.alvalin.common.utils.VidUtils;

public class ProductResult implements Parcelable {

    private int code;
    private String vid;
    private String url;
    private boolean authorizedURL;
    private String chaintype;
    private SKUInfo skuInfo;
    private boolean isTc4;
    /**
     * As in ExternalVerifyResponse, either the vidAccessToken key or the accessToken key fills
     * this field.
     */
    @SerializedName(
            alternate = {"accessToken"},
            value = "vidAccessToken"
    )
    private String vidAccessToken;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getVid() {
        return vid;
    }

    /**
     * Only values passed through this setter go through VidUtils.formatVid. Gson writes the field
     * directly without calling setters, and the Parcel constructor stores the value it reads as
     * is.
     */
    public void setVid(String vid) {
        this.vid = VidUtils.formatVid(vid);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isAuthorizedURL() {
        return authorizedURL;
    }

    public void setAuthorizedURL(boolean authorizedURL) {
        this.authorizedURL = authorizedURL;
    }

    public String getChaintype() {
        return chaintype;
    }

    public void setChaintype(String chaintype) {
        this.chaintype = chaintype;
    }

    public SKUInfo getSkuInfo() {
        return skuInfo;
    }

    public void setSkuInfo(SKUInfo skuInfo) {
        this.skuInfo = skuInfo;
    }

    public boolean isTc4() {
        return isTc4;
    }

    public void setTc4(boolean tc4) {
        isTc4 = tc4;
    }

    public String getVidAccessToken() {
        return vidAccessToken;
    }

    public void setVidAccessToken(String vidAccessToken) {
        this.vidAccessToken = vidAccessToken;
    }


    @Override
    public String toString() {
        return "ProductResult{" +
                "code=" + code +
                ", vid='" + vid + '\'' +
                ", url='" + url + '\'' +
                ", authorizedURL=" + authorizedURL +
                ", chaintype='" + chaintype + '\'' +
                ", skuInfo=" + skuInfo +
                ", isTc4=" + isTc4 +
                ", vidAccessToken='" + vidAccessToken + '\'' +
                '}';
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract that the Parcel constructor reads back. Adding a field
     * means adding it at the same position on both sides, or every later value is read into the
     * wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.vid);
        dest.writeString(this.url);
        // Parcel has no plain boolean writer here, so each flag is written as a byte. The reader
        // turns any non-zero byte back into true.
        dest.writeByte(this.authorizedURL ? (byte) 1 : (byte) 0);
        dest.writeString(this.chaintype);
        // Writes the nested SKUInfo through its own writeToParcel; a null skuInfo is written as
        // null and comes back as null.
        dest.writeParcelable(this.skuInfo, flags);
        dest.writeByte(this.isTc4 ? (byte) 1 : (byte) 0);
        dest.writeString(this.vidAccessToken);
    }

    public ProductResult() {
    }

    protected ProductResult(Parcel in) {
        this.code = in.readInt();
        this.vid = in.readString();
        this.url = in.readString();
        this.authorizedURL = in.readByte() != 0;
        this.chaintype = in.readString();
        // SKUInfo's class loader is passed so the nested object can be rebuilt through
        // SKUInfo.CREATOR.
        this.skuInfo = in.readParcelable(SKUInfo.class.getClassLoader());
        this.isTc4 = in.readByte() != 0;
        this.vidAccessToken = in.readString();
    }

    /**
     * Android uses this required static CREATOR to rebuild ProductResult objects and arrays from a
     * Parcel.
     */
    public static final Creator<ProductResult> CREATOR = new Creator<ProductResult>() {
        @Override
        public ProductResult createFromParcel(Parcel source) {
            return new ProductResult(source);
        }

        @Override
        public ProductResult[] newArray(int size) {
            return new ProductResult[size];
        }
    };
}
