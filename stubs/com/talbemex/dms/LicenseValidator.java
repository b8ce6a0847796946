// Stand-in for the scanner SDK's licence check, which only the maker's licence service can answer: it confirms no key.
package com.talbemex.dms;

/**
 * Checks a session's licence key. Keys are issued and verified by the SDK maker's licence service,
 * which this build cannot reach, so no key is confirmed and every session is refused; the views
 * and readers behind this check stay locked.
 */
public class LicenseValidator {

    private final SdkSession session;

    public LicenseValidator(SdkSession session) {
        this.session = session;
    }

    /**
     * @return false: a key is valid only once the licence service confirms it
     */
    public boolean isValid() {
        String key = session != null ? session.getLicenseKey() : null;
        if (key == null || key.trim().isEmpty()) {
            return false;
        }
        // Stand-in for the outside licence service: it is not available, so nothing confirms the key.
        return false;
    }
}
