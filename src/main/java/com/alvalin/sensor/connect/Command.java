/*
 * Holds one outgoing command as a byte array whose first byte is the message id code and second
 * the tag, and sends it between processes as a Parcel by writing and re-reading that same array.
 * Subclasses size and fill the array through the protected constructor, may splice a 4-byte key in
 * once through insertKey, and encode hands the finished bytes out.
 */
package com.alvalin.sensor.connect;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public abstract class Command implements Parcelable
{
    protected byte[] data;
    
    public Command(Parcel in) 
    {
        readFromParcel(in);
    }

    /**
     * length must be at least 2 or the id and tag writes throw; every byte after index 1 starts as
     * zero for the subclass to fill.
     */
    public Command(NHSMessage.Id id, int length)
    {
        data = new byte[length];
        data[0] = id.getInt();
        data[1] = commandTag;
    }
    
    public Command(NHSMessage.Id id)
    {
        this(id, 2);
    }
    
    /**
     * Returns the internal array itself, so a caller that changes it changes this command.
     */
    public byte[] encode()
    {
    	return data;
    }

    public NHSMessage.Id getId()
    {
        return NHSMessage.Id.GetEnum(data[0]);
    }

    /**
     * 得到标识
     *
     * @return 标识([0~255])
     */
    public int getTag()
    {
        // Masking turns the signed byte into 0..255, so a stored -1 reads as 255.
        return data[1] & 0xFF;
    }

    @Override
    public String toString()
    {
        String s = "C." + getId().toString() + "." + Integer.toString(data[1]);
        s += " - " + Arrays.toString(data);
        return s;
    }

    private final static byte commandTag = 0;

    protected final static byte[] KEY = new byte[] { 0x00, 0x00, 0x00, 0x00 };

    private void insertKey()
    {
         insertKey(KEY);
    }

    protected void insertKey(byte key[])
    {
        insertKey(key, 4, 4);
    }

    private boolean enableInsert = true;

    private void insertKey(byte key[], int place, int size)
    {
        if (!enableInsert)
        {
            return;
        }
        // Cleared before the argument checks, so even a rejected call blocks every later insert on
        // this object.
        enableInsert = false;

        if (key == null || size == 0 || key.length < size || place < 0)
        {
            return;
        }

        // Example: data length 6, place 4, size 4 gives 10 bytes; data[0..4) stays, the key fills
        // 4..8, data[4..6) moves to 8..10. With place past the end, e.g. length 2 and place 4, the
        // array grows to 8 and bytes 2..3 stay zero.
        byte outData[] = new byte[data.length + size];
        if (place > data.length)
        {
            outData = new byte[place + size];
        }

        if (place > 0)
        {
            if (place < data.length)
            {
                System.arraycopy(data, 0, outData, 0, place);
            }
            else
            {
                System.arraycopy(data, 0, outData, 0, data.length);
            }

            int surplus = data.length - place;
            if (surplus > 0)
            {
                System.arraycopy(data, place, outData, place + size, surplus);
            }
            System.arraycopy(key, 0, outData, place, size);
        }
        else
        {
            System.arraycopy(data, 0, outData, size, data.length);
            System.arraycopy(key, 0, outData, place, size);
        }

        data = outData;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeByteArray(this.data);
    }

    private void readFromParcel(Parcel in)
    {
        this.data = in.createByteArray();
    }


}
