/*
 * Wraps an IsoDep card connection; the constructor ignores its argument and keeps no state.
 */
package com.alvalin.idcard;

import android.nfc.tech.IsoDep;

public class CardProtocol {

    public CardProtocol(IsoDep isoDepTag) {
    }
}
