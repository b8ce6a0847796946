/*
 * Holds one barcode decoded by the native reader: its payload text, symbology, region and distance
 * from the image center. fromJson builds it from one JSON object, turning the hex "code" string
 * into UTF-8 text and the numeric "type" into a symbology.
 */
package com.talbemex.dms.internal.readers.barcodereader;

import com.talbemex.dms.readers.BaseReader;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeResult {

    private final BaseReader.Symbology symbology;
    private final String payload;
    private BarcodeRegion region;
    private int centerDistance;

    BarcodeResult(int barcodeSymbology, String barcodeDecodedPayloadString, String readerId, BarcodeRegion region, int centerDistance ) {
        this.payload = barcodeDecodedPayloadString;
        this.symbology = resolveSymbology(barcodeSymbology);
        this.region = region;
        this.centerDistance = centerDistance;
    }

    BaseReader.Symbology getSymbology() {
        return symbology;
    }

    public String getPayload() {
        return payload;
    }

    public int getCenterDistance() {
        return centerDistance;
    }

    /**
     * A region with an empty point list is reported as null, the same as a missing one, so callers
     * only see regions that have points.
     */
    public BarcodeRegion getRegion() {
        if (this.region == null) {
            return null;
        }
        if (this.region.getPoints().size() == 0) {
            return null;
        } else {
            return this.region;
        }
    }

    /**
     * Checks the first 13 ImageSymbology values in declaration order and returns the first whose
     * mask matches type, or Undefined when none does; a type matching several gets the earliest.
     */
    private BaseReader.Symbology resolveSymbology(int type) {
        BaseReader.Symbology symbology = BaseReader.UndefinedSymbology.Undefined;
        BaseReader.ImageSymbology[] symbologies = BaseReader.ImageSymbology.values();
        for (int i = 0; i < 13; i++) {
            BaseReader.Symbology candidate = symbologies[i];
            if (candidate.withinMask(type)) {
                symbology = candidate;
                break;
            }
        }
        return symbology;
    }

    /**
     * Returns null when reading a key throws JSONException, such as a missing "type" or
     * "centerdistance". Each pair of hex digits becomes one byte, so "4142" gives the bytes 0x41
     * 0x42 and the text "AB".
     */
    public static BarcodeResult fromJson(JSONObject barcodeObject) {
        BarcodeResult result;
        try {
            String value = barcodeObject.getString("code");
            int len = value.length();
            byte[] barcodeArray = new byte[(len / 2)];
            for (int i = 0; i < len; i += 2) {
                barcodeArray[i / 2] =
                        (byte) ((Character.digit(value.charAt(i), 16) << 4) + Character.digit(value.charAt(i + 1), 16));
            }
            String barcodeDecodedPayloadString = "";
            try {
                barcodeDecodedPayloadString = new String(barcodeArray, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int type = barcodeObject.getInt("type");
            BarcodeRegion region = BarcodeRegion.fromJson(barcodeObject);
            int centerDistance = barcodeObject.getInt("centerdistance");
            result = new BarcodeResult(type, barcodeDecodedPayloadString, "ReBar", region, centerDistance);
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
