package com.alvalin.sensor.connect;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Base for incoming frames: byte 0 holds the id of the command answered and byte 1 the answer
 * tag (1). Subclasses set LENGTH, the least frame length they read (0 for any), and parse the
 * frame in SetData.
 */
public abstract class Response implements Parcelable {
    protected int LENGTH;
    protected byte[] data;

    public Response() {
    }

    public Response(byte[] data) {
        SetData(data);
    }

    protected Response(Parcel in) {
        byte[] raw = in.createByteArray();
        if (raw != null) {
            SetData(raw);
        }
    }

    protected void SetData(byte[] raw) throws ArrayIndexOutOfBoundsException {
        data = raw;
    }

    public NHSMessage.Id getId() {
        return NHSMessage.Id.GetEnum(data[0]);
    }

    /**
     * The id byte as sent, signed, so it compares equal to the command's first byte.
     */
    public int getResponseCommandId() {
        return data[0];
    }

    /**
     * The response class for the frame's id, by the firmware version's table; ids that table lacks
     * are looked up in the newest firmware's table. Null for an unknown id or a frame shorter than
     * the class reads.
     */
    public static Response decode(byte[] data) {
        if (data == null || data.length < 2) {
            return null;
        }
        NHSMessage.Id id = NHSMessage.Id.GetEnum(data[0]);
        HashMap<NHSMessage.Id, String> table = NHSMessage.RESPONSE.get(NHSMessage.swVersion);
        String name = table == null ? null : table.get(id);
        if (name == null) {
            name = NHSMessage.RESPONSE.get(NHSMessage.SwVersion._1748_13_6_0_).get(id);
        }
        if (name == null) {
            return null;
        }
        try {
            Response response = (Response) Class.forName(name).getDeclaredConstructor().newInstance();
            if (data.length < response.LENGTH) {
                return null;
            }
            response.SetData(data);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByteArray(data);
    }

    @Override
    public String toString() {
        return "R." + (data == null ? "" : getId().toString());
    }
}
