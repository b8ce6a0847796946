package com.talbemex.dms.readers;

import com.talbemex.dms.LicenseValidator;
import com.talbemex.dms.SdkSession;
import com.talbemex.dms.payload.Payload;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the public capture readers, and home of the symbology, result and error types they
 * share. A reader reads only under a session whose key LicenseValidator confirms. It reports a
 * payload as new the first time it sees it; clearCache forgets what was seen.
 */
public abstract class BaseReader {

    /**
     * Reader errors. DMSDetectorView maps them by ordinal, so the order must not change.
     */
    public enum ReaderError {
        None,
        Invalid_License_Key,
        Image_Reader_Error,
        Camera_Error,
        Audio_Reader_Error,
        Audio_Record_Error
    }

    public enum ResultType {
        Image,
        Audio
    }

    public interface Symbology {
        /**
         * @return true if this symbology's bit is set in the mask
         */
        boolean withinMask(int mask);
    }

    /**
     * Image symbologies and their mask bits. DMSDetectorView.All_Image_Symbologies (81905) holds
     * every bit but that of ITF with variable length, which has to be asked for explicitly because
     * short ITF reads are easily false. The barcode result parser walks the first 13 constants.
     */
    public enum ImageSymbology implements Symbology {
        Image_Talbemex(1),
        Image_1D_UPCA(1 << 4),
        Image_1D_UPCE(1 << 5),
        Image_1D_EAN13(1 << 6),
        Image_1D_EAN8(1 << 7),
        Image_1D_Code39(1 << 8),
        Image_1D_Code128(1 << 9),
        Image_1D_DataBar(1 << 10),
        Image_1D_DataBar_Expanded(1 << 11),
        Image_QRCode(1 << 12),
        Image_1D_ITF_GTIN_14(1 << 13),
        Image_1D_ITF_Variable(1 << 14),
        Image_PDF417(1 << 16);

        private final int mask;

        ImageSymbology(int mask) {
            this.mask = mask;
        }

        public int getMask() {
            return mask;
        }

        @Override
        public boolean withinMask(int mask) {
            return (this.mask & mask) != 0;
        }
    }

    /**
     * Stands for a code type no symbology matches; it is within no mask.
     */
    public enum UndefinedSymbology implements Symbology {
        Undefined;

        @Override
        public boolean withinMask(int mask) {
            return false;
        }
    }

    public static int buildSymbologyMask(ImageSymbology... symbologies) {
        int mask = 0;
        for (ImageSymbology symbology : symbologies) {
            mask |= symbology.getMask();
        }
        return mask;
    }

    protected final int symbologies;
    protected final ResultListener resultListener;
    private final boolean licensed;

    private final Set<Payload> seenPayloads = new HashSet<>();

    protected BaseReader(SdkSession sdkSession, int symbologies, ResultListener resultListener) {
        this.licensed = new LicenseValidator(sdkSession).isValid();
        this.symbologies = symbologies;
        this.resultListener = resultListener;
    }

    /**
     * @return false, after reporting Invalid_License_Key to the result listener, when the
     * session's key was not confirmed
     */
    protected boolean checkLicense(ResultType resultType) {
        if (!licensed && resultListener != null) {
            resultListener.onError(ReaderError.Invalid_License_Key, resultType);
        }
        return licensed;
    }

    public int getSymbologies() {
        return symbologies;
    }

    /**
     * @return the payloads not seen since the cache was last cleared, in their order
     */
    protected List<Payload> takeNewPayloads(List<Payload> payloads) {
        List<Payload> newPayloads = new ArrayList<>();
        synchronized (seenPayloads) {
            for (Payload payload : payloads) {
                if (seenPayloads.add(payload)) {
                    newPayloads.add(payload);
                }
            }
        }
        return newPayloads;
    }

    /**
     * Forgets the payloads seen so far, so they are reported as new again.
     */
    public void clearCache() {
        synchronized (seenPayloads) {
            seenPayloads.clear();
        }
    }

    public abstract void release();
}
