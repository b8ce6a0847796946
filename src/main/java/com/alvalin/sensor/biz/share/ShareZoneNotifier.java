package com.alvalin.sensor.biz.share;

/**
 * Success: (zone, null); failure: (null, error).
 */
public interface ShareZoneNotifier {
    void onReadShareZone(ShareZone zone, String error);
}
