package com.talbemex.dms;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The licence key and handle a set of readers and a resolver work under. The handle of the
 * session built last is what readers built after it pass to the detection core.
 */
public class SdkSession {

    private static final AtomicInteger nextHandle = new AtomicInteger(1);
    private static volatile int currentHandle = 0;

    private final String licenseKey;
    private final int handle;

    private SdkSession(String licenseKey) {
        this.licenseKey = licenseKey;
        this.handle = nextHandle.getAndIncrement();
    }

    public static Builder Builder() {
        return new Builder();
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    /**
     * @return the handle of the session built last, or 0 before any
     */
    public static int getCurrentHandle() {
        return currentHandle;
    }

    public static class Builder {
        /** No key unless one is set. */
        private String licenseKey = null;

        private Builder() {
        }

        public Builder setLicenseKey(String licenseKey) {
            this.licenseKey = licenseKey;
            return this;
        }

        public SdkSession build() {
            SdkSession session = new SdkSession(licenseKey);
            currentHandle = session.handle;
            return session;
        }
    }
}
