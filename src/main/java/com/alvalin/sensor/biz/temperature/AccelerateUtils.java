/*
 * Converts accelerometer samples between the chip's packed byte layout and lists of Accelerate
 * objects. The layout is a run of groups, each made of a 4-byte timestamp in seconds followed by a
 * fixed number of 3-byte x, y, z samples. transformFriendly decodes the groups, spacing the
 * samples within a group by an interval taken from the ODR rate table. transformEfficiency encodes
 * them again, reading the samples-per-group count from byte 59 of the share-zone hex string.
 */
package com.alvalin.sensor.biz.temperature;

import com.alvalin.sensor.connect.Util;

import java.util.ArrayList;
import java.util.List;

public class AccelerateUtils {

    /**
     * Indexed by ODR. getInterval reads only indexes 1 to 9, so entry 0 is never used.
     */
    private static final int[] rates = {0,1,10,25,50,100,200,400,1600,5376};

    /**
     * Gives the milliseconds between samples by integer division. For example, ODR 3 gives 1000/25
     * = 40. ODR 9 gives 1000/5376 = 0, and so does any ODR outside 1 to 9.
     */
    private static int getInterval(int ODR) {
        if (ODR <= 0 || ODR > 9) {
            return 0;
        }
        return 1000 / rates[ODR];
    }

    public static List<Accelerate> transformFriendly(int ODR, int length, List<Integer> bytes) {

        List<Accelerate> list = new ArrayList<>();
        if (bytes == null || bytes.isEmpty()) {
            return list;
        }
        int totalLength = bytes.size();
        // Bytes per group: a 4-byte time plus 3 bytes per sample, so length 10 gives 34.
        int groupLength = 4 + 3 * length;
        int interval = getInterval(ODR);

        byte[] byteArray = new byte[totalLength];
        for (int i = 0; i < totalLength; i++) {
            byteArray[i] = (byte) (bytes.get(i).intValue() & 0xFF);
        }

        // Rounds up so a trailing short group is still read. For example, 80 bytes with
        // groupLength 34 gives 3 groups, and readOneGroup stops at the end of the array in the
        // last one.
        int groupCount = totalLength / groupLength;
        if (totalLength % groupLength != 0) {
            groupCount += 1;
        }

        for (int i = 0; i < groupCount; i++) {
            int pos = i * groupLength;
            int time = Util.bytes2Int(byteArray, pos, 4);
            int startPos = pos + 4;
            list.addAll(readOneGroup(byteArray, startPos, length, time, interval));
        }

        return list;
    }

    private static List<Accelerate> readOneGroup(byte[] values, int startPos, int eventCount, int startTime, int interval) {
        List<Accelerate> list = new ArrayList<>();
        for (int i = 0; i < eventCount; i++) {
            int xPos = startPos + i * 3;
            int yPos = xPos + 1;
            int zPos = yPos + 1;
            // Stops once the z byte would fall past the array, which ends a short final group.
            if (zPos >= values.length) {
                break;
            }
            Accelerate accelerate = new Accelerate();
            // The group time in seconds is scaled to milliseconds, then each sample is offset by i
            // times the interval. With interval 40, the sample at i = 2 lands 80 ms after the
            // group start.
            long time = startTime * 1000L + i * interval;
            accelerate.setTime(time);
            accelerate.setX(value2Gravity(values[xPos]));
            accelerate.setY(value2Gravity(values[yPos]));
            accelerate.setZ(value2Gravity(values[zPos]));
            list.add(accelerate);
        }

        return list;
    }

    private static int gravity2Value(int gravity) {
       return gravity / 192;
    }

    /**
     * The two conversions scale by 192 in opposite directions. Stored bytes are signed, so 0xFF
     * decodes to -192, and -192 / 192 = -1 encodes back to 0xFF.
     */
    private static int value2Gravity(int value) {
        return value * 192;
    }

    public static List<Integer> transformEfficiency(String shareZoneString, List<Accelerate> list) {
        List<Integer> result = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return result;
        }
        byte[] eeprom = Util.hexStringToByteArray(shareZoneString);
        int countPerEvent = Util.bytes2Int(eeprom, 59, 1);

        int eventCount = list.size();
        // Example: 25 events with 10 per group gives n = 2 full groups and m = 5, so one partial
        // group is added, and length = 34 × 2 + (4 + 15) = 87 bytes.
        int n = eventCount / countPerEvent;
        int m = eventCount % countPerEvent;
        // one extra, shorter group holds the remaining events
        int partial = 0;
        if (m > 0) {
            partial = 1;
        }

        int unit = 4 + 3 * countPerEvent;

        int length = unit * n + (4 + 3 * m) * partial;
        byte[] bytes = new byte[length];
        int groupCount = n + partial;
        for (int i = 0; i < groupCount; i++) {
            int pos = i * countPerEvent;
            Accelerate accelerate = list.get(pos);
            int pos0 = i * unit;

            // Milliseconds are cut back to whole seconds and written lowest byte first as the
            // group's 4-byte header. Only each group's first event supplies the time, since
            // decoding rebuilds the other samples' times from the interval.
            int time = (int) (accelerate.getTime() / 1000);

            bytes[pos0] = (byte) (time & 0xFF);
            bytes[pos0 + 1] = (byte) ((time >> 8) & 0xFF);
            bytes[pos0 + 2] = (byte) ((time >> 16) & 0xFF);
            bytes[pos0 + 3] = (byte) ((time >> 24) & 0xFF);

            for (int j = 0; j < countPerEvent; j++) {
                int offset = pos + j;
                // Reached only in the partial group, where fewer than countPerEvent events remain.
                if (offset >= eventCount) {
                    break;
                }

                Accelerate event = list.get(offset);
                int xPos = pos0 + 4 + j * 3;
                int yPos = xPos + 1;
                int zPos = yPos + 1;

                int x = gravity2Value(event.getX());
                int y = gravity2Value(event.getY());
                int z = gravity2Value(event.getZ());
                bytes[xPos] = (byte) x;
                bytes[yPos] = (byte) y;
                bytes[zPos] = (byte) z;

            }
        }

        // Each byte is returned as an unsigned value in the range 0 to 255.
        for (int i = 0; i < bytes.length; i++) {
            result.add(bytes[i] & 0xFF);
        }

        return  result;

    }


}
