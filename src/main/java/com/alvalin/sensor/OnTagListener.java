package com.alvalin.sensor;

import android.nfc.Tag;

/**
 * Told of each tag the reader finds, on the NFC thread, before the SDK takes the tag up.
 */
public interface OnTagListener {
    void onTagDiscovered(Tag tag);
}
