package com.talbemex.dms.internal;

import nativelib.loading.core.LibraryLoader;

import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.Manager;
import com.talbemex.dms.readers.ResultListener;

/**
 * Base of the readers that run in the audio watermark core; building one loads that core.
 */
public abstract class ReaderBase {

    protected ReaderBase() throws UnsatisfiedLinkError, SecurityException {
        LibraryLoader.withLogger(Manager.mLogger).loadLibrary(SdkInitProvider.getAppContext(), "AudioWatermark");
    }

    /**
     * Results without payloads are not passed on.
     */
    protected void notifyResult(ResultListener listener, DetectionResult result, BaseReader.ResultType resultType) {
        if (listener != null && result != null && !result.getPayloads().isEmpty()) {
            listener.onReaderResult(result, resultType);
        }
    }
}
