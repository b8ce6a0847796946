package com.talbemex.dis.internal.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Controls the audio visualizer inflated into the detector view's layout: the view with the
 * given id inside the container.
 */
public class VisualizerView {

    private final View visualizer;

    public VisualizerView(Context context, View container, AttributeSet attrs, int visualizerViewId) {
        this.visualizer = container.findViewById(visualizerViewId);
    }

    public void setVisibility(int visibility) {
        if (visualizer != null) {
            visualizer.setVisibility(visibility);
        }
    }

    public int getVisibility() {
        return visualizer != null ? visualizer.getVisibility() : View.GONE;
    }

    /**
     * Lays the visualizer out again, for example after the detector view changed size.
     */
    public void refreshLayout() {
        if (visualizer != null) {
            visualizer.requestLayout();
            visualizer.invalidate();
        }
    }
}
