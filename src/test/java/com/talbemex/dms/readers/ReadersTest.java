/*
 * Robolectric tests of the reader classes used without a detector view. eanFrame paints an EAN-13
 * code into a still NV21 frame with CameraHelperTest.nv21. ReaderBarcode decodes that frame first
 * over the whole image, then within a region that leaves the code out. The constructors and
 * builders are checked for the exact ReaderException text they raise. The last test feeds audio
 * through a counting ShadowAudioRecord source and expects both public readers to report the
 * licence error instead of results.
 */
package com.talbemex.dms.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Point;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.EAN13Writer;
import com.talbemex.capture.camera.CameraHelperTest;
import com.talbemex.capture.camera.HelperCaptureFormat;
import com.talbemex.capture.camera.ImageData;
import com.talbemex.capture.camera.ImagePlane;
import com.talbemex.dis.DMSDetectorView;
import com.talbemex.dis.util.text.ErrorMessages;
import com.talbemex.dms.R;
import com.talbemex.dms.SdkSession;
import com.talbemex.dms.internal.DetectionResult;
import com.talbemex.dms.internal.SdkInitProvider;
import com.talbemex.dms.internal.readers.barcodereader.ReaderBarcode;
import com.talbemex.dms.internal.readers.imagereader.ReaderTalbemex;
import com.talbemex.dms.readers.audio.AudioCaptureReader;
import com.talbemex.dms.readers.image.DetectionRegion;
import com.talbemex.dms.readers.image.VideoCaptureReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The readers used alone: the barcode reader on a still frame (natives through the JNI stand-in to
 * ZXing), the options and masks they refuse, and the public readers refusing an unlicensed session.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadersTest {

    /**
     * The mask holds only the EAN-13 image symbology. It serves as the wanted symbology and also
     * as the wrong kind for the audio builder.
     */
    private static final int EAN13 = BaseReader.buildSymbologyMask(BaseReader.ImageSymbology.Image_1D_EAN13);

    @After
    public void tearDown() {
        // The audio source provider is static in ShadowAudioRecord, so it is cleared after each
        // test.
        ShadowAudioRecord.clearSource();
    }

    /** A still frame holding EAN-13 4006381333931 in its upper part. */
    private static ImageData eanFrame() throws Exception {
        Point size = new Point(320, 240);
        // The matrix is 60 modules high, and at scale 2 that becomes 120 pixels from row 40. The
        // code therefore covers rows 40 to 159 of the 240.
        byte[] nv21 = CameraHelperTest.nv21(new EAN13Writer().encode("4006381333931", BarcodeFormat.EAN_13, 0, 60),
                size, 40, 40, 2);
        // The buffer is wrapped as a single YUV420 plane, the same shape that Camera 1 frames
        // take.
        return new ImageData(new ImagePlane[]{new ImagePlane(ByteBuffer.wrap(nv21), size.x, 1)},
                size.x, size.y, size.x, HelperCaptureFormat.YUV420, false);
    }

    @Test
    public void barcodeReaderReadsAStillFrameWithinItsRegion() throws Exception {
        ImageData frame = eanFrame();
        ReaderBarcode reader = new ReaderBarcode(EAN13, null, true);

        DetectionResult result = new DetectionResult();
        reader.processImageFrame(result, frame, 0, true);
        assertEquals("EAN13/4006381333931", result.getPayloads().get(0).getPayloadString());

        // The bottom quarter of the frame holds no code.
        reader.setDetectionRegion(new DetectionRegion(new RectF(0, 0.75f, 1, 1)));
        DetectionResult outside = new DetectionResult();
        // Region rows 0.75 to 1 of 240 are rows 180 to 239, all below the code's last row, 159, so
        // no payload is found.
        reader.processImageFrame(outside, frame, 1, true);
        assertTrue(outside.getPayloads().isEmpty());
        reader.release();
    }

    /**
     * The check passes only if the call throws ReaderException with exactly this message. A normal
     * return fails the test.
     */
    private static void assertRefused(String text, Callable<?> build) throws Exception {
        try {
            build.call();
            fail("not refused: " + text);
        } catch (ReaderException e) {
            assertEquals(text, e.getMessage());
        }
    }

    @Test
    public void readersRefuseBadOptionsAndMasksWithoutTheirSymbologies() throws Exception {
        String invalid = SdkInitProvider.getAppContext().getString(R.string.error_dms_reader_invalid_parameter);
        // ITF_BarcodeMinLength given to a reader whose mask holds only EAN-13 is refused with
        // ErrorMessages' text for that option.
        assertRefused(ErrorMessages.invalidOption("ITF_BarcodeMinLength"), () -> new ReaderBarcode(EAN13,
                new ReaderOptions(Collections.singletonMap("ITF_BarcodeMinLength", "9")), true));
        // OptionEntry8 set to High is refused with the generic invalid-parameter text.
        assertRefused(invalid, () -> new ReaderTalbemex(BaseReader.ImageSymbology.Image_Talbemex.getMask(),
                new ReaderOptions(Collections.singletonMap("OptionEntry8", "High")), true));
        // Each builder refuses the other kind's symbologies: the video builder refuses audio
        // masks, and the audio builder refuses an image mask.
        assertRefused(invalid, () -> VideoCaptureReader.Builder().setSymbologies(DMSDetectorView.All_Audio_Symbologies).build());
        assertRefused(invalid, () -> AudioCaptureReader.Builder().setSymbologies(EAN13).build());
    }

    @Test
    public void publicReadersRefuseAnUnlicensedSession() throws Exception {
        final AtomicInteger bytes = new AtomicInteger();
        // Every audio read adds its size to the counter, so a reader that never reads leaves the
        // count at zero.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                bytes.addAndGet(size);
                return size;
            }
        });
        final List<Object> reported = Collections.synchronizedList(new ArrayList<>());
        ResultListener listener = new ResultListener() {
            @Override
            public void onError(BaseReader.ReaderError errorCode, BaseReader.ResultType resultType) {
                reported.add(errorCode + "/" + resultType);
            }

            @Override
            public void onReaderResult(ReaderResult readerResult, BaseReader.ResultType resultType) {
                reported.add(readerResult);
            }
        };
        VideoCaptureReader video = VideoCaptureReader.Builder()
                .setSdkSession(SdkSession.Builder().setLicenseKey("YOUR_LICENSE_KEY").build())
                .setSymbologies(EAN13).setResultListener(listener).build();
        // The session's key is refused, so the first frame yields the licence error instead of a
        // result.
        video.processImageFrame(eanFrame());
        AudioCaptureReader audio = AudioCaptureReader.Builder().setSymbologies(DMSDetectorView.All_Audio_Symbologies)
                .setResultListener(listener).build();
        audio.start();
        // The audio reader runs for about 100 ms before it is stopped.
        Thread.sleep(100);
        audio.stop();
        // Exactly one error comes from each reader, image first and then audio, and the audio
        // source is never read.
        assertEquals(Arrays.asList("Invalid_License_Key/Image", "Invalid_License_Key/Audio"), reported);
        assertEquals(0, bytes.get());
        video.release();
        audio.release();
    }
}
