package com.talbemex.dis.interfaces;

import com.talbemex.dis.DMSDetectorView;

/**
 * Receives the detector view's errors on the UI thread. The message may be null.
 */
public interface DISErrorListener {
    void onError(DMSDetectorView.DISError error, String message);
}
