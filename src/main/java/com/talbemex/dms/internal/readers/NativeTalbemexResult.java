package com.talbemex.dms.internal.readers;

/**
 * One watermark read, filled in by the native watermark core.
 */
public class NativeTalbemexResult {
    /** Payload path of the watermark. */
    public String mPayloadPath;
    /** 1 when the payload is private. */
    public int mIsPrivate;
    /** Fine scale of the watermark relative to its coarse scale. */
    public float mFineScale;
    /** Rotation of the watermark, in degrees. */
    public float mRotation;
    public int mCoarseScale;
    /** Center of the search block, in frame pixels. */
    public int mCenterX;
    public int mCenterY;
    /** Location of the watermark, in frame pixels. */
    public int mFineLocationX;
    public int mFineLocationY;
    /** Name of the decoder that read it. */
    public String mDecoderName;
}
