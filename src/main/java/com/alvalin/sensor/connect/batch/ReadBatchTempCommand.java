/*
 * Reads a block of compressed sensor values from a chip through NdefSDK in successive
 * GetCompressedCommand requests, then decompresses and merges it into one list. One of the three
 * start methods resets the state and requests offset 0. Each matching reply is stored in
 * sparseArray, and it either triggers the next request at the advanced offset or, once dataSize is
 * reached, parseTemperature. A read ends in one onTemperature call carrying either an error object
 * or the value list plus the trailing 32-byte hash, which checkHash can later verify with the
 * stored authKey. setGroupSize and setSensorCount must be called before a read because the decode
 * limits come from them.
 */
package com.alvalin.sensor.connect.batch;

import android.util.SparseArray;

import com.alvalin.sensor.biz.ChipCallback;
import com.alvalin.sensor.biz.NdefSDK;
import com.alvalin.sensor.connect.Response;
import com.alvalin.sensor.connect.Util;
import com.alvalin.sensor.connect.command.GetCompressedCommand;
import com.alvalin.sensor.connect.response.GetCompressedResponse;

import java.util.List;

public class ReadBatchTempCommand {

    /**
     * Command codes passed to GetCompressedCommand to select the data set; currentCommand also
     * decides at the end whether the values go through temperature merging.
     */
    private static final int READ_TEMP_COMMAND = 1;

    private static final int READ_HUMIDITY_COMMAND = 2;

    private static final int READ_ACCELERATE_COMMAND = 4;

    /**
     * Makes a second start call a no-op while a read is in progress; it is cleared on completion,
     * on every error path and in stop().
     */
    private boolean running = false;

    private ReadBatchTempNotify readCallback;

    /**
     * dataSize is the total byte count to fetch, and the request loop ends once a reply's offset
     * plus length reaches it; accuracy is passed to the decoder and hash check, and ymid to the
     * temperature merge.
     */
    private int dataSize;
    private int accuracy;
    private int ymid;

    /**
     * Holds each reply's compressed bytes under keys 0, 1, 2… in arrival order, so Util.merged can
     * join them; parseTemperature then replaces the contents with the per-group split.
     */
    private SparseArray<byte[]> sparseArray = new SparseArray<>();
    /**
     * Offset of the outstanding request; a reply that reports a different offset ends the read as
     * an error.
     */
    private int currentOffset = 0;

    private int currentCommand = READ_TEMP_COMMAND;
    private byte[] authKey;

    /**
     * 一个序列中的温度点数量
     */
    private int groupSize;

    /**
     * Total number of points across all groups; the last group's decode limit is whatever remains
     * after the full groups.
     */
    private int sensorCount;


    /**
     * Only a Response continues the read; null, an Integer or any other object is passed unchanged
     * as the error argument of onTemperature.
     */
    private ChipCallback chipCallback = new ChipCallback() {
        @Override
        public void onCallback(Object response) {
            if (response == null) {
                setException(response);
            } else if (response instanceof Integer) {
                setException(response);
            } else if (response instanceof Response) {
                handleGetCompressedResponse((Response) response);
            } else {
                setException(response);
            }
        }
    };

    /**
     * 读取所有批温数据
     * 每次获取一个队列的压缩数据
     * 获取完成后,直接解压完成
     *
     * @param dataSize
     * @param ymid
     * @param readCallback
     */
    public void start(int dataSize, int accuracy, int ymid, ReadBatchTempNotify readCallback) {
        // A start while reading is dropped without any callback, so the earlier notifier keeps
        // receiving the result.
        if (running) {
            return;
        }

        running = true;
        this.readCallback = readCallback;
        this.dataSize = dataSize;
        this.accuracy = accuracy;
        this.ymid = ymid;
        sparseArray.clear();
        currentCommand = READ_TEMP_COMMAND;

        sendGetCompressedCommand(0);
    }


    /**
     * 读取湿度数据
     *
     * @param dataSize
     * @param readCallback
     */
    public void startHumidity(int dataSize, ReadBatchTempNotify readCallback) {
        if (running) {
            return;
        }
        running = true;
        this.readCallback = readCallback;
        this.dataSize = dataSize;
        // Humidity and acceleration decode with a fixed accuracy of 8; ymid is left alone because
        // only the temperature path uses it.
        accuracy = 8;
        sparseArray.clear();
        currentCommand = READ_HUMIDITY_COMMAND;

        sendGetCompressedCommand(0);
    }

    public void startAccelerate(int dataSize, ReadBatchTempNotify readCallback) {
        if (running) {
            return;
        }
        running = true;
        this.readCallback = readCallback;
        this.dataSize = dataSize;
        accuracy = 8;
        sparseArray.clear();
        currentCommand = READ_ACCELERATE_COMMAND;

        sendGetCompressedCommand(0);
    }

    /**
     * 分次读取压缩数据
     *
     * @param offset
     */
    private void sendGetCompressedCommand(int offset) {
        // Stored so handleGetCompressedResponse can reject a reply for another offset.
        currentOffset = offset;
        GetCompressedCommand compressedCommand = new GetCompressedCommand(offset, currentCommand);
        NdefSDK.get().sendCommand(compressedCommand, chipCallback);
    }

    private void setException(Object response) {
        running = false;
        if (readCallback != null) {
            readCallback.onTemperature(response, null, null);
        }
    }


    private void handleGetCompressedResponse(Response response) {
        if (response instanceof GetCompressedResponse) {
            GetCompressedResponse compressedResponse = (GetCompressedResponse) response;
            int result = compressedResponse.getResult();
            int offset = compressedResponse.getOffset();
            int length = compressedResponse.getLength();

            // A non-zero result or an offset mismatch stops the read and reports the result code
            // as the error.
            if (result != 0 || currentOffset != offset) {
                running = false;
                if (readCallback != null) {
                    readCallback.onTemperature(result, null, null);
                }
                return;
            }
            // A length of zero or less leaves the offset unchanged, so the next request repeats
            // it. Example: dataSize 600 with 256-byte replies reaches offsets 256 and 512, and
            // after the third reply 768 ≥ 600 ends the loop.
            if (length > 0) {
                offset = offset + length;
            }
            // Keys follow arrival order, so the merged bytes keep the order in which the offsets
            // were requested.
            int index = sparseArray.size();
            sparseArray.put(index, compressedResponse.getCompressedBytes());

            if (offset >= dataSize) {
                parseTemperature(result);
            } else {
                sendGetCompressedCommand(offset);
            }

        } else {
            running = false;
            if (readCallback != null) {
                readCallback.onTemperature(response, null, null);
            }
        }
    }

    /**
     * 解压数据, 每个序列单独解压缩后, 进行合并.
     *
     * @param result
     */
    private void parseTemperature(int result) {
        SparseArray<List<Integer>> temperatureSparseArray = new SparseArray<>();

        // On success hashBytes is passed to the callback whatever the data length.
        byte[] bytes = Util.merged(sparseArray);
        //最后32字节为hash
        byte[] hashBytes = Util.getLast32Bytes(bytes);

        // With 32 bytes or fewer nothing is decoded, temperatureSparseArray stays empty and the
        // final list is built from that empty array.
        if (bytes.length > 32) {
            //自定义-去除HASH
            bytes = Util.copy(bytes, 0, bytes.length - 32);
            // 合并分组后的数据,按分组进行切割
            SparseArray<byte[]> arraySparseArray = Util.getGroup(bytes);
            if (arraySparseArray != null) {
                // The group split replaces the raw reply chunks; every start method clears the
                // array before the next read.
                sparseArray = arraySparseArray;
            } else {
                sparseArray.clear();
            }

            int size = sparseArray.size();
            //最后一个按剩下温点计算limit
            int remainedLimit = sensorCount - groupSize * (size - 1);

            for (int i = 0; i < size; i++) {
                byte[] byteArray = sparseArray.get(i);
                // A missing group, one of 2048 bytes or more, or one that fails to decode fails the
                // whole read. result is always 0 here, so the error argument is Integer 0, not null.
                if (byteArray == null || byteArray.length >= 2048) {
                    running = false;
                    if (readCallback != null) {
                        readCallback.onTemperature(result, null, null);
                    }
                    return;
                }
                try {
                    int compressedLimit;
                    if (i < size - 1) {
                        //不是最后一个分组, 按默认分组个数计算limit
                        compressedLimit = groupSize;
                    } else {
                        compressedLimit = remainedLimit;
                    }
                    // Each group is decoded on its own, capped at compressedLimit values, and kept
                    // under its group index for the merge.
                    List<Integer> data = Util.decode(byteArray, byteArray.length, accuracy, compressedLimit);
                    temperatureSparseArray.put(i, data);
                } catch (Exception e) {
                    e.printStackTrace();
                    setException(result);
                    return;
                } catch (Error err) {
                    err.printStackTrace();
                    setException(result);
                    return;
                }
            }
        }

        List<Integer> list;
        // Only temperature groups are merged with ymid and accuracy; humidity and acceleration
        // groups are just joined in index order.
        if(currentCommand == READ_TEMP_COMMAND) {
            list = Util.mergedTemperature(temperatureSparseArray, ymid, accuracy);
        }else{
            list = Util.sparseToList(temperatureSparseArray);
        }

        temperatureSparseArray.clear();

        running = false;
        if (readCallback != null) {
            // A null first argument marks success.
            readCallback.onTemperature(null, list, hashBytes);
        }

    }

    /**
     * 设置传感器总数
     * @param temperatureCount
     */
    public void setSensorCount(int temperatureCount) {
        this.sensorCount = temperatureCount;
    }


    /**
     * Used only by checkHash, not by the read itself.
     */
    public void setAuthKey(byte[] authKey) {
        this.authKey = authKey;
    }

    /**
     * Checks a result list against the hash from the same callback, using the accuracy of the most
     * recent read.
     */
    public boolean checkHash(List<Integer> list, byte[] hashBytes) {
        return Util.checkHash(list, hashBytes, accuracy, authKey);
    }

    /**
     * Dropping the notifier suppresses any later onTemperature call; nothing is sent to the chip
     * here.
     */
    public void stop() {
        running = false;
        readCallback = null;
    }


    public int getGroupSize() {
        return groupSize;
    }

    /**
     * 设置点序列 limit 值
     *
     * @param groupSizeLimit
     */
    public void setGroupSize(int groupSizeLimit) {
        this.groupSize = groupSizeLimit;
    }

}
