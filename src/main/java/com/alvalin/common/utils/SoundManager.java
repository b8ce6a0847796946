package com.alvalin.common.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short beeps for scan results, made by a tone generator so no sound files are needed.
 */
public class SoundManager {

    public enum SoundType {
        SUCCESS,
        FAILURE
    }

    private static ToneGenerator toneGenerator;

    private SoundManager() {
    }

    /**
     * One short beep for SUCCESS, a longer low one for FAILURE. A device without audio stays
     * silent.
     */
    public static synchronized void playSound(Context context, SoundType type) {
        try {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            }
            if (type == SoundType.SUCCESS) {
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            } else {
                toneGenerator.startTone(ToneGenerator.TONE_SUP_ERROR, 400);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
