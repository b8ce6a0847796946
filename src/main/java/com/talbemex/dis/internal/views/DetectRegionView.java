/*
 * setRegion keeps a region given as fractions of the view, and onDraw scales it by the current
 * width and height, paints four shaded bands around it and strokes its edge, so a size change
 * needs no new call.
 */
package com.talbemex.dis.internal.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Outlines the image detection region, given normalized to the view, and dims the rest.
 */
public class DetectRegionView extends View {

    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shade = new Paint();
    /**
     * The default covers the whole view, so the shade bands have no area and only the outline
     * shows until setRegion is called.
     */
    private final RectF region = new RectF(0, 0, 1, 1);

    public DetectRegionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outline.setColor(Color.WHITE);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        shade.setColor(0x66000000);
    }

    public void setRegion(RectF normalized) {
        // The values are copied into this view's own rectangle, so later changes to the caller's
        // RectF are not seen.
        region.set(normalized);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float left = region.left * width;
        float top = region.top * height;
        float right = region.right * width;
        float bottom = region.bottom * height;
        // The top and bottom bands span the full width, while the side bands run only between top
        // and bottom, so no area is shaded twice; on a 400x800 view with region 0.25 to 0.75, the
        // top band ends at y 200 and the side bands stop at x 100 and start at x 300.
        canvas.drawRect(0, 0, width, top, shade);
        canvas.drawRect(0, bottom, width, height, shade);
        canvas.drawRect(0, top, left, bottom, shade);
        canvas.drawRect(right, top, width, bottom, shade);
        canvas.drawRect(left, top, right, bottom, outline);
    }
}
