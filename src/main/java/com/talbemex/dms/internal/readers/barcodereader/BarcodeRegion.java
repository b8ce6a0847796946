package com.talbemex.dms.internal.readers.barcodereader;

import android.graphics.Point;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a barcode was found: its corner or end points, in pixels of the read region.
 */
public class BarcodeRegion {

    private final List<Point> points;

    BarcodeRegion(List<Point> points) {
        this.points = points;
    }

    /**
     * Reads the "points" array of a barcode object, each entry {"x": int, "y": int}. Without it
     * the region has no points.
     */
    static BarcodeRegion fromJson(JSONObject barcodeObject) throws JSONException {
        List<Point> points = new ArrayList<>();
        JSONArray array = barcodeObject.optJSONArray("points");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject point = array.getJSONObject(i);
                points.add(new Point(point.getInt("x"), point.getInt("y")));
            }
        }
        return new BarcodeRegion(points);
    }

    /**
     * The list itself, so callers may move the points in place.
     */
    public List<Point> getPoints() {
        return points;
    }
}
