package com.talbemex.dms.internal.readers.barcodereader;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses what the native barcode reader returns: a JSON array with one object per barcode (see
 * BarcodeResult.fromJson). Objects that cannot be read are skipped.
 */
class BarcodeDecoder {

    private final List<BarcodeResult> results = new ArrayList<>();

    /**
     * @return false when the text is not a JSON array
     */
    boolean parse(String json) {
        results.clear();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                BarcodeResult result = BarcodeResult.fromJson(array.getJSONObject(i));
                if (result != null) {
                    results.add(result);
                }
            }
            return true;
        } catch (JSONException e) {
            Log.e("BarcodeDecoder", "Invalid JSON data returned from native barcode reader");
            return false;
        }
    }

    boolean hasResults() {
        return !results.isEmpty();
    }

    Iterable<BarcodeResult> getResults() {
        return results;
    }
}
