package com.alvalin.sensor.biz.temperature;

/**
 * One accelerometer sample: time in ms, and x, y, z as the raw signed byte times 192.
 */
public class Accelerate {
    private long time;
    private int x;
    private int y;
    private int z;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    @Override
    public String toString() {
        return "Accelerate{time=" + time + ", x=" + x + ", y=" + y + ", z=" + z + '}';
    }
}
