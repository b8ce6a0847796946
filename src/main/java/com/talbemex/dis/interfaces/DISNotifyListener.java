package com.talbemex.dis.interfaces;

/**
 * General notifications of the detector view.
 */
public interface DISNotifyListener {
    void onCameraAvailable();
}
