package com.talbemex.dis.support.views;

/**
 * An aiming view that can move its center up or down.
 */
public interface OffsetAimingView {
    /**
     * @param percent vertical offset of the center as a percentage of the view height, positive
     *                downwards; the detector view limits it to -25 to 25
     */
    void setCenterOffset(int percent);
}
