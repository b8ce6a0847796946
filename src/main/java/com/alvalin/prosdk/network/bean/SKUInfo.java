/*
 * Describes a product SKU: display fields, four integer has-flags, extra URLs, and platform,
 * status, chain and chip descriptors. It is passed between Android components as a Parcelable, and
 * ProductResult nests it. No setter checks its input. writeToParcel and the Parcel constructor
 * handle all fourteen fields in one fixed order, and isTestNet compares a chain type string
 * against TEST_NET.
 */
package com.alvalin.prosdk.network.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class SKUInfo implements Parcelable {
    public static final String SKU_PUBLIC = "public";
    public static final String SKU_PRIVATE = "private";
    public static final String TEST_NET = "TESTNET";

    private String vid;
    private String name;
    private String image;
    private String url;
    /**
     * These four has-fields hold whatever int the source supplies; any field that is never set
     * stays 0.
     */
    private int hasbaseinfo;
    private int hasmoreinfo;
    private int hastrackinfo;
    private int hasownership;
    private String moreinfourl;
    private String trackinfourl;
    private String platform;
    private String status;
    private String chaintype;
    private String chipType;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getHasbaseinfo() {
        return hasbaseinfo;
    }

    public void setHasbaseinfo(int hasbaseinfo) {
        this.hasbaseinfo = hasbaseinfo;
    }

    public int getHasmoreinfo() {
        return hasmoreinfo;
    }

    public void setHasmoreinfo(int hasmoreinfo) {
        this.hasmoreinfo = hasmoreinfo;
    }

    public int getHastrackinfo() {
        return hastrackinfo;
    }

    public void setHastrackinfo(int hastrackinfo) {
        this.hastrackinfo = hastrackinfo;
    }

    public int getHasownership() {
        return hasownership;
    }

    public void setHasownership(int hasownership) {
        this.hasownership = hasownership;
    }

    public String getMoreinfourl() {
        return moreinfourl;
    }

    public void setMoreinfourl(String moreinfourl) {
        this.moreinfourl = moreinfourl;
    }

    public String getTrackinfourl() {
        return trackinfourl;
    }

    public void setTrackinfourl(String trackinfourl) {
        this.trackinfourl = trackinfourl;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getChaintype() {
        return chaintype;
    }

    public void setChaintype(String chaintype) {
        this.chaintype = chaintype;
    }

    public String getChipType() {
        return chipType;
    }

    public void setChipType(String chipType) {
        this.chipType = chipType;
    }

    /**
     * Being static, it can test any chain type string, such as the chaintype of ProductResult or
     * VidInfoResponse. TextUtils.equals is case-sensitive and handles null, so null returns false
     * without throwing, and "testnet" does not match.
     */
    public static boolean isTestNet(String chaintype) {
        return TextUtils.equals(chaintype, TEST_NET);
    }

    /**
     * Returns 0 because the parcel holds only strings and ints.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fourteen fields in declaration order. Strings may be null, since
     * Parcel.writeString accepts null and readString returns it back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vid);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.url);
        dest.writeInt(this.hasbaseinfo);
        dest.writeInt(this.hasmoreinfo);
        dest.writeInt(this.hastrackinfo);
        dest.writeInt(this.hasownership);
        dest.writeString(this.moreinfourl);
        dest.writeString(this.trackinfourl);
        dest.writeString(this.platform);
        dest.writeString(this.status);
        dest.writeString(this.chaintype);
        dest.writeString(this.chipType);
    }

    public SKUInfo() {
    }

    /**
     * Must read in exactly the order that writeToParcel wrote. Moving one line on either side
     * shifts every later field; for example, hasbaseinfo would be read from the bytes of a string.
     */
    protected SKUInfo(Parcel in) {
        this.vid = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.url = in.readString();
        this.hasbaseinfo = in.readInt();
        this.hasmoreinfo = in.readInt();
        this.hastrackinfo = in.readInt();
        this.hasownership = in.readInt();
        this.moreinfourl = in.readString();
        this.trackinfourl = in.readString();
        this.platform = in.readString();
        this.status = in.readString();
        this.chaintype = in.readString();
        this.chipType = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild SKUInfo objects and arrays from a Parcel, including
     * when ProductResult reads its nested skuInfo.
     */
    public static final Parcelable.Creator<SKUInfo> CREATOR = new Parcelable.Creator<SKUInfo>() {
        @Override
        public SKUInfo createFromParcel(Parcel source) {
            return new SKUInfo(source);
        }

        @Override
        public SKUInfo[] newArray(int size) {
            return new SKUInfo[size];
        }
    };
}
