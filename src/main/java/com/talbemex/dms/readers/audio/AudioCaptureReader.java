package com.talbemex.dms.readers.audio;

import com.talbemex.capture.audio.AudioHelper;
import com.talbemex.dms.R;
import com.talbemex.dms.SdkSession;
import com.talbemex.dms.internal.DetectionResult;
import com.talbemex.dms.internal.readers.audioreader.AudioNative;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.ReaderException;
import com.talbemex.dms.readers.ReaderOptions;
import com.talbemex.dms.readers.ReaderResult;
import com.talbemex.dms.readers.ResultListener;

import java.util.List;

/**
 * Listens to the microphone for audio watermarks. Between start and stop the recorded samples go
 * to the audio watermark reader; its results reach the result listener with their new payloads
 * marked, and a recording failure is reported as Audio_Record_Error.
 */
public class AudioCaptureReader extends BaseReader {

    /** The audio symbologies: the single audio watermark bit. */
    private static final int AUDIO_SYMBOLOGIES = 1 << 24;

    public static Builder Builder() {
        return new Builder();
    }

    public static class Builder {
        private SdkSession sdkSession;
        private int symbologies;
        private ReaderOptions readerOptions;
        private ResultListener resultListener;

        private Builder() {
        }

        public Builder setSdkSession(SdkSession sdkSession) {
            this.sdkSession = sdkSession;
            return this;
        }

        public Builder setSymbologies(int symbologies) {
            this.symbologies = symbologies;
            return this;
        }

        public Builder setResultListener(ResultListener resultListener) {
            this.resultListener = resultListener;
            return this;
        }

        public Builder setReaderOptions(ReaderOptions readerOptions) {
            this.readerOptions = readerOptions;
            return this;
        }

        /**
         * @throws ReaderException when the symbologies hold no audio symbology, or the audio core
         *                         cannot be loaded
         */
        public AudioCaptureReader build() throws ReaderException {
            if ((symbologies & AUDIO_SYMBOLOGIES) == 0) {
                throw new ReaderException(R.string.error_dms_reader_invalid_parameter);
            }
            return new AudioCaptureReader(sdkSession, symbologies, readerOptions, resultListener);
        }
    }

    private final AudioNative audioNative;
    private final AudioHelper audioHelper;

    private AudioCaptureReader(SdkSession sdkSession, int symbologies, ReaderOptions readerOptions,
                               ResultListener resultListener) throws ReaderException {
        super(sdkSession, symbologies, resultListener);
        try {
            audioNative = new AudioNative(nativeListener, symbologies & AUDIO_SYMBOLOGIES);
        } catch (UnsatisfiedLinkError | SecurityException e) {
            throw new ReaderException(R.string.error_dms_reader_internal);
        }
        audioHelper = new AudioHelper(new AudioHelper.AudioDataListener() {
            @Override
            public void onAudioData(byte[] data, int length) {
                audioNative.feed(data, length);
            }

            @Override
            public void onAudioError() {
                if (AudioCaptureReader.this.resultListener != null) {
                    AudioCaptureReader.this.resultListener.onError(ReaderError.Audio_Record_Error, ResultType.Audio);
                }
            }
        });
    }

    private final ResultListener nativeListener = new ResultListener() {
        @Override
        public void onError(ReaderError errorCode, ResultType resultType) {
            if (resultListener != null) {
                resultListener.onError(errorCode, resultType);
            }
        }

        @Override
        public void onReaderResult(ReaderResult readerResult, ResultType resultType) {
            if (readerResult instanceof DetectionResult) {
                List<Payload> newPayloads = takeNewPayloads(readerResult.getPayloads());
                ((DetectionResult) readerResult).setNewPayloads(newPayloads);
            }
            if (resultListener != null) {
                resultListener.onReaderResult(readerResult, resultType);
            }
        }
    };

    /**
     * Starts the detector and the recording; does nothing while they run. Under an unlicensed
     * session it reports Invalid_License_Key and records nothing.
     */
    public void start() {
        if (!checkLicense(ResultType.Audio)) {
            return;
        }
        audioNative.initialize();
        audioHelper.start();
    }

    /**
     * Stops the recording; the detector keeps its state until release.
     */
    public void stop() {
        audioHelper.stop();
    }

    @Override
    public void clearCache() {
        super.clearCache();
        audioNative.reset();
    }

    @Override
    public void release() {
        audioHelper.stop();
        audioNative.release();
    }
}
