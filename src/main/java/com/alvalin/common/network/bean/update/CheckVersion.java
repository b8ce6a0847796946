/*
 * Bean of four string fields (platform type, software version, language and app id), each with a
 * plain getter and setter. Nothing is validated or defaulted, so any field that is never set stays
 * null.
 */
package com.alvalin.common.network.bean.update;

public class CheckVersion {

    private String platformType;

    private String softwareVersion;

    private String language;

    private String appid;

    public String getPlatformType() {
        return platformType;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
