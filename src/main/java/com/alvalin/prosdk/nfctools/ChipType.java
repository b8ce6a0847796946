package com.alvalin.prosdk.nfctools;

/**
 * Kind of tag as ChipReader finds it; it chooses the verification flow.
 */
enum ChipType {
    /** ISO 14443-4 (Type 4) chip that signs a challenge */
    ISO_DEP,
    /** NFC-A Type 2 chip (NTAG) with a password-protected private key page */
    NFCA_NTAG213,
    /** ISO 15693 chip with a password-protected private key block */
    NFCV,
    /** single-record tag whose url carries dynamic ids (vid, cid, did) */
    AOFEI,
    /** single-record tag holding only a vid or url, like a printed QR code */
    QR_CODE
}
