package com.talbemex.dms.readers;

import android.content.Context;
import android.graphics.Point;

import com.talbemex.dms.R;
import com.talbemex.dms.internal.SdkInitProvider;

import java.util.logging.Logger;

/**
 * SDK-wide services: the logger handed to the feature and library components, the texts of
 * reader errors, and the camera set-up recommended to the camera helpers.
 */
public class Manager {

    public static final Logger mLogger = Logger.getLogger("com.talbemex.dms");

    /** Preview size recommended for reading: large enough for small codes, light enough for every frame. */
    private static final Point RECOMMENDED_RESOLUTION = new Point(1280, 720);
    /** Percentage of the camera's top sensitivity used as the exposure limit. */
    private static final int RECOMMENDED_SENSITIVITY_THRESHOLD = 70;

    private static Manager instance;

    private Manager() {
    }

    public static synchronized Manager getInstance() {
        if (instance == null) {
            instance = new Manager();
        }
        return instance;
    }

    public static String getDescriptionForErrorCode(BaseReader.ReaderError errorCode) {
        int textId;
        switch (errorCode) {
            case None:
                textId = R.string.error_success;
                break;
            case Invalid_License_Key:
                textId = R.string.error_dms_invalid_key;
                break;
            case Camera_Error:
                textId = R.string.error_camera_text_io_error;
                break;
            case Audio_Record_Error:
                textId = R.string.error_audio_text_record;
                break;
            default:
                textId = R.string.error_dms_reader_internal;
                break;
        }
        Context context = SdkInitProvider.getAppContext();
        return context != null ? context.getString(textId) : errorCode.name();
    }

    /**
     * @param type the numeric camera id
     * @return the camera parameters as "name=value" pairs separated by ';'
     */
    public Object getRecommendedCameraParameters(int type, Object params) {
        return "sensitivityThreshold=" + RECOMMENDED_SENSITIVITY_THRESHOLD;
    }

    /**
     * @param type the numeric camera id
     * @return the wanted preview size; never null
     */
    public Point getRecommendedResolution(int type) {
        return new Point(RECOMMENDED_RESOLUTION);
    }
}
