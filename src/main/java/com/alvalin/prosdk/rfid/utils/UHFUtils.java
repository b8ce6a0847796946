/*
 * Static helpers wrap an RFIDWithUHF reader. They probe once whether the device has a UHF module
 * and cache the answer in preferences. They strip a UII string down to an EPC and split that EPC
 * into a salt number and a vid. They also set or clear tag filters and pass reads, power and
 * EPC+TID mode on to the reader, returning false, an empty string or doing nothing when the reader
 * is null.
 */
package com.alvalin.prosdk.rfid.utils;

import android.content.Context;
import android.text.TextUtils;

import com.rscja.deviceapi.RFIDWithUHF;
import com.alvalin.common.utils.PrefUtils;

public class UHFUtils {

    public static final int RFID_TRIGGER_KEY = 139;

    public static final int TRIGGER_1D = 5;

    public static final int TRIGGER_UHF = 8;


    /**
     * These are stored under "uhf_support"; 0, the default read back, means no probe has been
     * saved yet, which hasSave relies on.
     */
    private static final int RFID_SUPPORT = 1;
    private static final int RFID_UN_SUPPORT = -1;

    public static final int MIN_POWER = 0;

    public static final int MAX_POWER = 30;

    /**
     * This type means the salt of tag is not written
     */
    public static final int SALT_NOT_AVAILABLE = 1;

    /**
     * This type means the private key or vid of the tag is invalid
     */
    public static final int VID_OR_PRIVATE_KEY_INVALID = 2;

    /**
     * This type means the private key of the tag is empty
     */
    public static final int PRIVATE_KEY_EMPTY = 3;

    /**
     * Check if device support RFID
     */
    public static boolean hasRFID(Context context) {
        if (context == null) {
            return false;
        }

        // A saved result skips the hardware probe: 1 returns true and -1 returns false.
        int savedStatus = getSavedUHFSupportStatus(context);
        if (hasSave(savedStatus)) {
            return savedStatus > 0;
        }

        boolean hasRFID = false;
        RFIDWithUHF reader = null;
        try {
            // The reader is opened only to see whether init succeeds, and the finally block frees
            // it in every case.
            reader = RFIDWithUHF.getInstance();
            if (reader != null && reader.init()) {
                hasRFID = true;
            }
            saveUHFSupportStatus(context, hasRFID);
        } catch (Exception ignored) {
            // If the probe throws before saveUHFSupportStatus runs, nothing is cached and the next
            // call probes again.
            return false;
        } finally {
            if (reader != null) {
                reader.free();
            }
        }

        return hasRFID;
    }

    private static void saveUHFSupportStatus(Context context, boolean hasRFID) {
        PrefUtils.setInt("uhf_support", hasRFID ? RFID_SUPPORT : RFID_UN_SUPPORT, context);
    }

    private static int getSavedUHFSupportStatus(Context context) {
        return PrefUtils.getInt("uhf_support", 0, context);
    }

    public static String convertUiiToEPC(String uii) {
        // The length check runs before dashes are removed. For example, "3000-e200-1234" becomes
        // "3000E2001234", and dropping the first four characters gives "E2001234".
        if (TextUtils.isEmpty(uii) || uii.length() <= 4) {
            return "";
        }

        uii = uii.replace("-", "");
        uii = uii.toUpperCase();
        uii = uii.substring(4);
        return uii;
    }

    public static String getSaltNoFromEpc(String uii) {
        String epc = convertUiiToEPC(uii);
        // The salt number is the first 8 EPC characters, kept upper-case. For "ABCDEF0112345678"
        // it is "ABCDEF01", and getVidFromEpc returns the rest, "12345678", in lower case.
        if (epc.length() < 8) {
            return "";
        }

        return epc.substring(0, 8);
    }

    public static String getVidFromEpc(String uii) {
        String epc = convertUiiToEPC(uii);
        if (epc.length() < 8) {
            return "";
        }

        return epc.substring(8).toLowerCase();
    }

    public static boolean setFilter(RFIDWithUHF mUHFInstance) {
        if (mUHFInstance == null) {
            return false;
        }
        return mUHFInstance.setFilter(RFIDWithUHF.BankEnum.TID, 8, 12, "00b0", false);
    }

    public static boolean forbidFilter(RFIDWithUHF mUHFInstance) {
        if (mUHFInstance == null) {
            return false;
        }

        // Each bank gets a zero-length filter with empty data. && stops at the first call that
        // returns false, so the later banks are left unchanged.
        return mUHFInstance.setFilter(RFIDWithUHF.BankEnum.UII, 0, 0, "", false)
                && mUHFInstance.setFilter(RFIDWithUHF.BankEnum.TID, 0, 0, "", false)
                && mUHFInstance.setFilter(RFIDWithUHF.BankEnum.USER, 0, 0, "", false);
    }

    public static void setEPCTIDMode(RFIDWithUHF mUHFInstance, boolean enabled) {
        if (mUHFInstance != null) {
            mUHFInstance.setEPCTIDMode(enabled);
        }
    }

    public static void setUHFPower(RFIDWithUHF mUHFInstance, int power) {
        if (mUHFInstance != null) {
            mUHFInstance.setPower(power);
        }
    }

    public static String readDataWithQT(RFIDWithUHF mUHFInstance, String password, String uii, RFIDWithUHF.BankEnum memBank, int startAddr, int length) {
        if (mUHFInstance == null) {
            return "";
        }
        // uii is passed as selection data on the UII bank with the fixed 0x20 and 0x60 arguments;
        // memBank, startAddr and length describe the read itself. The five-argument overload
        // passes an empty uii.
        return mUHFInstance.readDataWithQT(password, RFIDWithUHF.BankEnum.UII, 0x20, 0x60, uii, memBank, startAddr, length);
    }

    public static String readDataWithQT(RFIDWithUHF mUHFInstance, String password, RFIDWithUHF.BankEnum memBank, int startAddr, int length) {
        return readDataWithQT(mUHFInstance, password, "", memBank, startAddr, length);
    }

    public static String readExData(RFIDWithUHF mUHFInstance, String password, RFIDWithUHF.BankEnum memBank, int startAddr, int length) {
        if (mUHFInstance == null) {
            return "";
        }
        return mUHFInstance.readDataEx(password, memBank, startAddr, length);
    }

    public static String readData(RFIDWithUHF mUHFInstance, String password, String uii, RFIDWithUHF.BankEnum memBank, int startAddr, int length) {
        if (mUHFInstance == null) {
            return "";
        }
        return mUHFInstance.readData(password, RFIDWithUHF.BankEnum.UII, 0x20, 0x60, uii, memBank, startAddr, length);
    }

    public static boolean checkUHFPassword(String uhfPassword) {
        // Only the length is checked, not the characters: "1234ABCD" and "zzzzzzzz" both pass,
        // while null or a 7-character string fails.
        return !TextUtils.isEmpty(uhfPassword) && uhfPassword.length() == 8;
    }

    private static boolean hasSave(int savedStatus) {
        return savedStatus != 0;
    }
}
