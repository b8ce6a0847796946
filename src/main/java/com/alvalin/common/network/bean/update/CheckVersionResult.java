/*
 * Carries a version-check result between Android components as a Parcelable, alongside plain
 * getters and setters. The Parcel constructor and writeToParcel must keep the same field order. A
 * new field needs a matching read and write in both places, or every later field is read from the
 * wrong position. CREATOR is what the platform calls to rebuild instances from a Parcel.
 */
package com.alvalin.common.network.bean.update;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckVersionResult implements Parcelable {

    /**
     * Values for update; the field's initial -1 matches neither, which marks a result whose update
     * was never set.
     */
    public static final int VERSION_UPGRADE_OPTIONAL = 0; //选择升级
    public static final int VERSION_UPGRADE_MUST = 1; //强制升级

    private String latestVersion;

    /**
     * Starts as an empty string, but a setter or a Parcel round trip of a null can still make it
     * null.
     */
    private String versionCode = "";

    private String id;

    private String description;

    private String platformType;

    private int update = -1;

    private String url;

    private long releasets;

    private String appHash;
    private String latestAppHash;

    public CheckVersionResult(){

    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; url comes last here even though
     * it is declared before releasets.
     */
    protected CheckVersionResult(Parcel in) {
        latestVersion = in.readString();
        versionCode = in.readString();
        id = in.readString();
        description = in.readString();
        platformType = in.readString();
        update = in.readInt();
        releasets = in.readLong();
        appHash = in.readString();
        latestAppHash = in.readString();
        url = in.readString();
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public long getReleasets() {
        return releasets;
    }

    public void setReleasets(long releasets) {
        this.releasets = releasets;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPlatformType() {
        return platformType;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    /**
     * appHash and latestAppHash are left out of this string, so a logged result shows neither
     * hash.
     */
    @Override
    public String toString() {
        return "CheckVersionResult{" +
                "latestVersion='" + latestVersion + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", id='" + id + '\'' +
                ", description='" + description + '\'' +
                ", platformType='" + platformType + '\'' +
                ", update=" + update +
                ", releasets=" + releasets +
                ", url='" + url + '\'' +
                '}';
    }

    public String getAppHash() {
        return appHash;
    }

    public void setAppHash(String appHash) {
        this.appHash = appHash;
    }

    public String getLatestAppHash() {
        return latestAppHash;
    }

    public void setLatestAppHash(String latestAppHash) {
        this.latestAppHash = latestAppHash;
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes url after latestAppHash to match the read order in the Parcel constructor; flags are
     * not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(latestVersion);
        dest.writeString(versionCode);
        dest.writeString(id);
        dest.writeString(description);
        dest.writeString(platformType);
        dest.writeInt(update);
        dest.writeLong(releasets);
        dest.writeString(appHash);
        dest.writeString(latestAppHash);
        dest.writeString(url);
    }



    /**
     * Required by Parcelable: the platform uses it to rebuild a result from a Parcel and to
     * allocate typed arrays.
     */
    public static final Creator<CheckVersionResult> CREATOR = new Creator<CheckVersionResult>() {
        @Override
        public CheckVersionResult createFromParcel(Parcel in) {
            return new CheckVersionResult(in);
        }

        @Override
        public CheckVersionResult[] newArray(int size) {
            return new CheckVersionResult[size];
        }
    };
}
