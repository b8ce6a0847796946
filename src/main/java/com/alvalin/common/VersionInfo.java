package com.alvalin.common;

/**
 * Version of the SDKs built from these sources, shared by the NFC, UHF and log code.
 */
public class VersionInfo {
    private static final String VERSION = "3.0.0";

    private VersionInfo() {
    }

    public static String getVersion() {
        return VERSION;
    }
}
