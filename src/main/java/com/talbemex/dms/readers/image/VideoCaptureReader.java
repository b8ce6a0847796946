package com.talbemex.dms.readers.image;

import com.talbemex.capture.camera.ImageData;
import com.talbemex.dms.R;
import com.talbemex.dms.SdkSession;
import com.talbemex.dms.internal.DetectionResult;
import com.talbemex.dms.internal.readers.BarcodeReaderBase;
import com.talbemex.dms.internal.readers.barcodereader.ReaderBarcode;
import com.talbemex.dms.internal.readers.imagereader.ReaderTalbemex;
import com.talbemex.dms.payload.Payload;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.ImageFrame;
import com.talbemex.dms.readers.ReaderException;
import com.talbemex.dms.readers.ReaderOptions;
import com.talbemex.dms.readers.ResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads camera frames with the image readers the symbologies ask for: the barcode reader and the
 * watermark reader. Each frame is read on the caller's thread and is done with when
 * processImageFrame returns. A result with payloads goes to the result listener; its new payloads
 * are those this reader has not reported before, and then it also carries a copy of the frame.
 */
public class VideoCaptureReader extends BaseReader {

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

        public Builder setReaderOptions(ReaderOptions readerOptions) {
            this.readerOptions = readerOptions;
            return this;
        }

        public Builder setResultListener(ResultListener resultListener) {
            this.resultListener = resultListener;
            return this;
        }

        /**
         * @throws ReaderException when no image reader handles the symbologies, or a reader cannot
         *                         be built
         */
        public VideoCaptureReader build() throws ReaderException {
            return new VideoCaptureReader(sdkSession, symbologies, readerOptions, resultListener);
        }
    }

    private final List<BarcodeReaderBase> readers = new ArrayList<>();
    private int frameIndex = 0;
    private boolean released = false;

    private VideoCaptureReader(SdkSession sdkSession, int symbologies, ReaderOptions readerOptions,
                               ResultListener resultListener) throws ReaderException {
        super(sdkSession, symbologies, resultListener);
        try {
            if (ReaderBarcode.isSymbologySupported(symbologies)) {
                readers.add(new ReaderBarcode(symbologies, readerOptions, true));
            }
            if (ReaderTalbemex.hasSymbologyInMask(symbologies)) {
                readers.add(new ReaderTalbemex(symbologies, readerOptions, true));
            }
        } catch (UnsatisfiedLinkError | SecurityException e) {
            release();
            throw new ReaderException(R.string.error_dms_reader_internal);
        } catch (ReaderException e) {
            release();
            throw e;
        }
        if (readers.isEmpty()) {
            throw new ReaderException(R.string.error_dms_reader_invalid_parameter);
        }
    }

    /**
     * Reads one frame with every reader; under an unlicensed session it reports Invalid_License_Key
     * instead.
     *
     * @throws ReaderException after release, or when a reader fails on the frame
     */
    public void processImageFrame(ImageData imageData) throws ReaderException {
        List<BarcodeReaderBase> current;
        int index;
        synchronized (this) {
            if (released) {
                throw new ReaderException(R.string.error_dms_reader_not_initialized);
            }
            current = new ArrayList<>(readers);
            index = frameIndex++;
        }
        if (!checkLicense(ResultType.Image)) {
            return;
        }

        DetectionResult result = new DetectionResult();
        try {
            for (BarcodeReaderBase reader : current) {
                reader.processImageFrame(result, imageData, index, false);
            }
        } catch (RuntimeException e) {
            throw new ReaderException(e.getMessage() != null ? e.getMessage() : e.toString());
        }

        List<Payload> payloads = result.getPayloads();
        if (payloads.isEmpty()) {
            return;
        }
        List<Payload> newPayloads = takeNewPayloads(payloads);
        result.setNewPayloads(newPayloads);
        if (!newPayloads.isEmpty()) {
            // The camera reuses the frame's buffers once this call returns, so a copy is kept.
            result.setImageFrame(ImageFrame.fromImageData(imageData));
        }
        if (resultListener != null) {
            resultListener.onReaderResult(result, ResultType.Image);
        }
    }

    public synchronized void setImageDetectionRegion(DetectionRegion detectionRegion) {
        for (BarcodeReaderBase reader : readers) {
            reader.setDetectionRegion(detectionRegion);
        }
    }

    @Override
    public synchronized void release() {
        released = true;
        for (BarcodeReaderBase reader : readers) {
            reader.release();
        }
        readers.clear();
    }
}
