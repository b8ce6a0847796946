// Stand-in for the barcode part of the scanner SDK's outside native core: the JNI stand-in (dmsstandin.c) hands ReaderBarcode's natives here, and ZXing does the decoding.
package nativelib.standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.talbemex.dms.readers.BaseReader.ImageSymbology;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps one ZXing reader set-up per handle. A read takes the luminance of the crop, decodes every
 * barcode in it (trying the crop turned a quarter as well, for 1D codes across the frame) and
 * answers a JSON array of {"code": hex of the UTF-8 text, "type": symbology mask bit,
 * "centerdistance": squared pixels from the crop center, "points": [{"x","y"}...] in crop pixels},
 * or null when nothing was found.
 * <p>
 * The reader puts its image format code in the rotation slot and its frame index in the
 * symbology mask slot, so both are ignored: frames are read as they come, with the mask given at
 * initialize.
 */
public final class BarcodeEngine {

    private static final Map<Long, Engine> engines = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);

    private BarcodeEngine() {
    }

    private static final class Engine {
        final int mask;
        boolean invertEnabled = true;
        boolean tryHarder = false;
        int itfMinLength = 10;
        Map<DecodeHintType, Object> hints;

        Engine(int mask) {
            this.mask = mask;
            configure();
        }

        void configure() {
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formatsFor(mask));
            if (tryHarder) {
                hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            }
            if (ImageSymbology.Image_1D_ITF_Variable.withinMask(mask)) {
                // ZXing takes the listed lengths and any longer one.
                hints.put(DecodeHintType.ALLOWED_LENGTHS, new int[]{itfMinLength});
            } else if (ImageSymbology.Image_1D_ITF_GTIN_14.withinMask(mask)) {
                hints.put(DecodeHintType.ALLOWED_LENGTHS, new int[]{14});
            }
            this.hints = hints;
        }
    }

    static long initialize(int mask) {
        long handle = nextHandle.getAndIncrement();
        engines.put(handle, new Engine(mask));
        return handle;
    }

    /**
     * @param readDistance 0 near, 1 far, 2 both; far reads try harder
     */
    static void setOptions(long handle, boolean invertEnabled, int readDistance, int itfMinLength, int option20) {
        Engine engine = engines.get(handle);
        if (engine == null) {
            return;
        }
        synchronized (engine) {
            engine.invertEnabled = invertEnabled;
            engine.tryHarder = readDistance != 0;
            engine.itfMinLength = itfMinLength;
            engine.configure();
        }
    }

    static void uninitialize(long handle) {
        engines.remove(handle);
    }

    static String readSinglePlane(long handle, Object src, int width, int height, int stride, int x, int y,
                                  int wd, int ht, int rotation, boolean inverted, int symbologyMask) {
        return read(handle, (ByteBuffer) src, width, height, stride, 1, x, y, wd, ht, inverted);
    }

    /**
     * Only the Y plane is read; the chroma planes carry no barcode.
     */
    static String readPlanar(long handle, Object yData, Object uData, Object vData, int width, int height,
                             int yStride, int yPixelStride, int uStride, int uPixelStride, int x, int y, int wd,
                             int ht, int rotation, boolean inverted, int symbologyMask) {
        return read(handle, (ByteBuffer) yData, width, height, yStride, yPixelStride, x, y, wd, ht, inverted);
    }

    private static String read(long handle, ByteBuffer luma, int width, int height, int rowStride, int pixelStride,
                               int x, int y, int wd, int ht, boolean inverted) {
        Engine engine = engines.get(handle);
        if (engine == null || luma == null || width <= 0 || height <= 0) {
            return null;
        }
        // A missing or oversized crop means the whole frame.
        if (wd <= 0 || ht <= 0 || x < 0 || y < 0 || x + wd > width || y + ht > height) {
            x = 0;
            y = 0;
            wd = width;
            ht = height;
        }
        byte[] crop = new byte[wd * ht];
        int limit = luma.limit();
        for (int row = 0; row < ht; ++row) {
            int in = (y + row) * rowStride + x * pixelStride;
            for (int column = 0; column < wd; ++column) {
                int index = in + column * pixelStride;
                crop[row * wd + column] = index < limit ? luma.get(index) : 0;
            }
        }

        List<Result> results;
        boolean turned = false;
        synchronized (engine) {
            boolean invert = engine.invertEnabled && inverted;
            results = decode(engine, crop, wd, ht, invert);
            if (results.isEmpty() && hasLinearFormats(engine.mask)) {
                results = decode(engine, turnQuarter(crop, wd, ht), ht, wd, invert);
                turned = true;
            }
        }

        StringBuilder json = new StringBuilder("[");
        for (Result result : results) {
            int type = typeOf(engine, result);
            if (type == 0) {
                continue;
            }
            List<int[]> points = new ArrayList<>();
            ResultPoint[] resultPoints = result.getResultPoints();
            if (resultPoints != null) {
                for (ResultPoint point : resultPoints) {
                    if (point == null) {
                        continue;
                    }
                    int px = Math.round(point.getX());
                    int py = Math.round(point.getY());
                    // A point of the turned crop at (px, py) is the crop's pixel (py, ht - 1 - px).
                    points.add(turned ? new int[]{py, ht - 1 - px} : new int[]{px, py});
                }
            }
            long centerDistance = 0;
            if (!points.isEmpty()) {
                float cx = 0;
                float cy = 0;
                for (int[] point : points) {
                    cx += point[0];
                    cy += point[1];
                }
                float dx = cx / points.size() - wd / 2f;
                float dy = cy / points.size() - ht / 2f;
                centerDistance = (long) (dx * dx + dy * dy);
            }
            if (json.length() > 1) {
                json.append(',');
            }
            json.append("{\"code\":\"").append(hex(result.getText())).append("\",\"type\":").append(type)
                    .append(",\"centerdistance\":").append(Math.min(centerDistance, Integer.MAX_VALUE))
                    .append(",\"points\":[");
            for (int i = 0; i < points.size(); ++i) {
                if (i > 0) {
                    json.append(',');
                }
                json.append("{\"x\":").append(points.get(i)[0]).append(",\"y\":").append(points.get(i)[1]).append('}');
            }
            json.append("]}");
        }
        json.append(']');
        return json.length() > 2 ? json.toString() : null;
    }

    private static List<Result> decode(Engine engine, byte[] luma, int width, int height, boolean invert) {
        LuminanceSource source = new PlanarYUVLuminanceSource(luma, width, height, 0, 0, width, height, false);
        if (invert) {
            source = source.invert();
        }
        List<Result> results = new ArrayList<>();
        try {
            // The hints go with every call: without them the reader falls back to its defaults.
            Result[] found = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), engine.hints);
            for (Result result : found) {
                results.add(result);
            }
        } catch (NotFoundException ignored) {
        }
        return results;
    }

    /**
     * The crop turned a quarter clockwise: pixel (x, y) moves to (height - 1 - y, x).
     */
    private static byte[] turnQuarter(byte[] luma, int width, int height) {
        byte[] turned = new byte[luma.length];
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                turned[x * height + (height - 1 - y)] = luma[y * width + x];
            }
        }
        return turned;
    }

    /**
     * The mask bit of the symbology the result belongs to, or 0 when the mask does not ask for it.
     */
    private static int typeOf(Engine engine, Result result) {
        BarcodeFormat format = result.getBarcodeFormat();
        if (format == BarcodeFormat.ITF) {
            int length = result.getText().length();
            if (length == 14 && ImageSymbology.Image_1D_ITF_GTIN_14.withinMask(engine.mask)) {
                return ImageSymbology.Image_1D_ITF_GTIN_14.getMask();
            }
            if (length >= engine.itfMinLength && ImageSymbology.Image_1D_ITF_Variable.withinMask(engine.mask)) {
                return ImageSymbology.Image_1D_ITF_Variable.getMask();
            }
            return 0;
        }
        for (ImageSymbology symbology : ImageSymbology.values()) {
            if (symbology.withinMask(engine.mask) && formatOf(symbology) == format) {
                return symbology.getMask();
            }
        }
        return 0;
    }

    private static BarcodeFormat formatOf(ImageSymbology symbology) {
        switch (symbology) {
            case Image_1D_UPCA: return BarcodeFormat.UPC_A;
            case Image_1D_UPCE: return BarcodeFormat.UPC_E;
            case Image_1D_EAN13: return BarcodeFormat.EAN_13;
            case Image_1D_EAN8: return BarcodeFormat.EAN_8;
            case Image_1D_Code39: return BarcodeFormat.CODE_39;
            case Image_1D_Code128: return BarcodeFormat.CODE_128;
            case Image_1D_DataBar: return BarcodeFormat.RSS_14;
            case Image_1D_DataBar_Expanded: return BarcodeFormat.RSS_EXPANDED;
            case Image_QRCode: return BarcodeFormat.QR_CODE;
            case Image_1D_ITF_GTIN_14:
            case Image_1D_ITF_Variable: return BarcodeFormat.ITF;
            case Image_PDF417: return BarcodeFormat.PDF_417;
            default: return null;
        }
    }

    private static Set<BarcodeFormat> formatsFor(int mask) {
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        for (ImageSymbology symbology : ImageSymbology.values()) {
            BarcodeFormat format = formatOf(symbology);
            if (format != null && symbology.withinMask(mask)) {
                formats.add(format);
            }
        }
        return formats;
    }

    private static boolean hasLinearFormats(int mask) {
        for (BarcodeFormat format : formatsFor(mask)) {
            if (format != BarcodeFormat.QR_CODE && format != BarcodeFormat.PDF_417) {
                return true;
            }
        }
        return false;
    }

    private static String hex(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            out.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return out.toString();
    }
}
