package com.talbemex.dms.internal.readers.barcodereader;

import com.talbemex.dms.readers.BaseReader;

/**
 * Builds the payload string of a barcode: the symbology, a '/', then the decoded text, for
 * example "QRCode/https://example.com" or "EAN13/4006381333931". The symbology name drops the
 * "Image_" and "1D_" prefixes of its constant; a code of no known symbology is "Undefined".
 */
class BarcodePayloadReader {

    private final BarcodeResult barcode;

    BarcodePayloadReader(BarcodeResult barcode) {
        this.barcode = barcode;
    }

    String toPayloadString() {
        BaseReader.Symbology symbology = barcode.getSymbology();
        String name = symbology.toString();
        if (name.startsWith("Image_")) {
            name = name.substring("Image_".length());
        }
        if (name.startsWith("1D_")) {
            name = name.substring("1D_".length());
        }
        return name + "/" + barcode.getPayload();
    }
}
