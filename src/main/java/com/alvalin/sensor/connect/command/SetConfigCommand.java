/*
 * Packs many settings into one 82-byte SETCONFIG frame: a verify code, a clock value, temperature,
 * humidity and acceleration settings, location, and a 30-byte account, with every multi-byte value
 * written lowest byte first. The constructor fills data and keeps copies of some inputs for the
 * getters. encode later passes the decoded auth key to insertKey, so setAuthKey must be called
 * before encode. Some inputs are clamped or reordered only on their way into data.
 */
package com.alvalin.sensor.connect.command;

import android.os.Parcel;

import com.alvalin.sensor.connect.Command;
import com.alvalin.sensor.connect.NHSMessage;
import com.alvalin.sensor.connect.Util;

import java.nio.charset.Charset;

public class SetConfigCommand extends Command {

    private static final int LENGTH = 82;

    public static final Creator<SetConfigCommand> CREATOR = new Creator<SetConfigCommand>() {
        @Override
        public SetConfigCommand createFromParcel(Parcel source) {
            return new SetConfigCommand(source);
        }

        @Override
        public SetConfigCommand[] newArray(int size) {
            return new SetConfigCommand[size];
        }
    };

    /**
     * These fields hold the constructor arguments as passed, before any clamping or swapping, so
     * getters can differ from what was written to data.
     */
    long currentTime;
    int interval;
    int startDelay;
    int runningTime;
    int validMinimum;
    int validMaximum;
    int accuracy;
    int longitude;
    int latitude;
    int horizontalAccuracyMeters;
    /**
     * Set only through setAuthKey and read by encode; the constructor leaves it null.
     */
    private String authKey;

    /**
     * Restores only what the superclass reads; this class writes none of its fields to a Parcel,
     * so an instance made here has them at their defaults.
     */
    protected SetConfigCommand(Parcel source) {
        super(source);
    }


    public SetConfigCommand(String verifyCode, String account, long currentTime, boolean switchTemperature, int interval,
                            int startDelay, int runningTime, int validMinimum, int validMaximum,int temperatureAccuracy,
                            boolean switchHumidity, int humidityInterval,int humidityStartDelay, int humidityRunningTime,
                            boolean switchAccelerate,int fullScale, int ODR, int eventMode, int eventTHS, int perEventCount, int perEventTime,
                            int longitude, int latitude, int horizontalAccuracyMeters) {

        super(NHSMessage.Id.SETCONFIG, LENGTH);
        this.currentTime = currentTime;
        this.interval = interval;
        this.startDelay = startDelay;
        this.runningTime = runningTime;
        this.validMinimum = validMinimum;
        this.validMaximum = validMaximum;
        this.accuracy = temperatureAccuracy;
        this.longitude = longitude;
        this.latitude = latitude;
        this.horizontalAccuracyMeters = horizontalAccuracyMeters;
        //verify code
        byte[] code = Util.hexStringToByteArray(verifyCode);
        // verifyCode must decode to at least two bytes; only the first two are used.
        data[2] = code[0];
        data[3] = code[1];
        //current time
        data[4] = (byte) (currentTime & 0xFF);
        // Only the low 32 bits of currentTime are sent, lowest byte first: 0x12345678 gives 0x78,
        // 0x56, 0x34, 0x12.
        data[5] = (byte) (currentTime >> 8 & 0xFF);
        data[6] = (byte) (currentTime >> 16 & 0xFF);
        data[7] = (byte) (currentTime >> 24 & 0xFF);
        
        //temperature switch
        data[8] = (byte)(switchTemperature ? 1 : 0);
        //interval
        int sentInterval = Math.max(0, Math.min(0xFFFF, interval));
        // Clamped to 0..65535 to fit two bytes, so 70000 is sent as 0xFF, 0xFF and -5 as
        // 0x00, 0x00.
        data[9] = (byte) (sentInterval & 0xFF);
        data[10] = (byte) (sentInterval >> 8 & 0xFF);
        //start delay
        data[11] = (byte) (startDelay & 0xFF);
        // startDelay and runningTime go out as four unclamped bytes, so negative values are sent
        // in two's complement, e.g. -1 as four 0xFF bytes.
        data[12] = (byte) (startDelay >> 8 & 0xFF);
        data[13] = (byte) (startDelay >> 16 & 0xFF);
        data[14] = (byte) (startDelay >> 24 & 0xFF);
        //running time
        data[15] = (byte) (runningTime & 0xFF);
        data[16] = (byte) (runningTime >> 8 & 0xFF);
        data[17] = (byte) (runningTime >> 16 & 0xFF);
        data[18] = (byte) (runningTime >> 24 & 0xFF);
        //valid min temp
        if(validMinimum > validMaximum){
            // The swap keeps the range ordered, e.g. min 300 and max 100 become 100 and 300, but
            // it changes only these locals because the fields were assigned above.
            int t = validMaximum;
            validMaximum = validMinimum;
            validMinimum = t;
        }
        // Only a lower bound is applied: -500 is sent as -400, which in 16-bit two's complement is
        // 0xFE70, giving 0x70, 0xFE.
        int sentMinimum = Math.max(-400, validMinimum);
        data[19] = (byte)(sentMinimum & 0xFF);
        data[20] = (byte)(sentMinimum >> 8 & 0xFF);
        //valid max temp
        int sentMaximum = Math.min(850, validMaximum);
        // Only an upper bound applies to the maximum: 900 becomes 850 (0x0352), sent as 0x52,
        // 0x03.
        data[21] = (byte)(sentMaximum & 0xFF);
        data[22] = (byte)(sentMaximum >> 8 & 0xFF);
        //temperature accuracy
        data[23] = (byte)(temperatureAccuracy & 0xFF);
        
        
        //  humidity switch
        data[24] = (byte)(switchHumidity ? 1 : 0);
        //  interval
        int sentHumidityInterval = Math.max(0, Math.min(0xFFFF, humidityInterval));
        // Uses the same 0..65535 clamp as the temperature interval, so this two-byte field never
        // wraps.
        data[25] = (byte) (sentHumidityInterval & 0xFF);
        data[26] = (byte) (sentHumidityInterval >> 8 & 0xFF);
        //  start delay
        data[27] = (byte) (humidityStartDelay & 0xFF);
        // Humidity start delay and running time use the same unclamped four-byte layout as the
        // temperature ones.
        data[28] = (byte) (humidityStartDelay >> 8 & 0xFF);
        data[29] = (byte) (humidityStartDelay >> 16 & 0xFF);
        data[30] = (byte) (humidityStartDelay >> 24 & 0xFF);
        //  running time
        data[31] = (byte) (humidityRunningTime & 0xFF);
        data[32] = (byte) (humidityRunningTime >> 8 & 0xFF);
        data[33] = (byte) (humidityRunningTime >> 16 & 0xFF);
        data[34] = (byte) (humidityRunningTime >> 24 & 0xFF);
        
        
        //  acceleration switch
        data[35] = (byte)(switchAccelerate ? 1 : 0);
        //  fullScale
        data[36] = (byte) (fullScale & 0xFF);
        //  ODR
        data[37] = (byte) (ODR & 0xFF);
        //  event mode
        data[38] = (byte)(eventMode & 0xFF);
        //  event THS
        data[39] = (byte)(eventTHS & 0xFF);
        //  per event count
        data[40] = (byte)(perEventCount & 0xFF);
        //  per event time
        data[41] = (byte)(perEventTime & 0xFF);
        
        
        //  longitude
        data[42] = (byte) (longitude & 0xFF);
        // Longitude and latitude each take four unclamped bytes. Horizontal accuracy keeps only
        // its low 16 bits, so 70000 is sent as 0x70, 0x11.
        data[43] = (byte) (longitude >> 8 & 0xFF);
        data[44] = (byte) (longitude >> 16 & 0xFF);
        data[45] = (byte) (longitude >> 24 & 0xFF);
        //latitude
        data[46] = (byte) (latitude & 0xFF);
        data[47] = (byte) (latitude >> 8 & 0xFF);
        data[48] = (byte) (latitude >> 16 & 0xFF);
        data[49] = (byte) (latitude >> 24 & 0xFF);
        //horizontal accuracy meters
        data[50] = (byte) (horizontalAccuracyMeters & 0xFF);
        // The account then fills bytes 52 to 81 with its first 30 US-ASCII bytes; System.arraycopy
        // throws if the account encodes to fewer than 30.
        data[51] = (byte) (horizontalAccuracyMeters >> 8 & 0xFF);
        //account
        System.arraycopy(account.getBytes(Charset.forName("US-ASCII")), 0, data, 52, 30);
    }

    /**
     * Call setAuthKey before this. The decoded auth key goes to insertKey, or KEY if it decodes to
     * null or to fewer than four bytes, and the live data array is returned.
     */
    @Override
    public byte[] encode() {
        byte[] temp = Util.hexStringToByteArray(authKey);
        insertKey(temp == null || temp.length < 4 ? KEY : temp);
        return data;
    }

    /**
     * Returns data without calling insertKey, unlike encode.
     */
    public byte[] getData() {
        return data;
    }

    public String getAuthKey() {
        return authKey;
    }

    /**
     * Must be called before encode; the string goes through Util.hexStringToByteArray only inside
     * encode, not here.
     */
    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public int getInterval() {
        return interval;
    }

    public int getStartDelay() {
        return startDelay;
    }

    public int getRunningTime() {
        return runningTime;
    }

    /**
     * Returns the value as passed, which can be larger than getValidMaximum when the constructor
     * swapped the two for encoding.
     */
    public int getValidMinimum() {
        return validMinimum;
    }

    public int getValidMaximum() {
        return validMaximum;
    }
    
    public int getAccuracy() {
        return accuracy;
    }

    public int getLongitude() {
        return longitude;
    }

    public int getLatitude() {
        return latitude;
    }

}
