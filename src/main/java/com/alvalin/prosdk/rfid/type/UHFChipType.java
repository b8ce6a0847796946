package com.alvalin.prosdk.rfid.type;

/**
 * UHF chip families the reader can verify.
 */
public enum UHFChipType {
    UHF_CHIP_EM4124,
    UHF_CHIP_MR6P,
    UHF_CHIP_M4QT
}
