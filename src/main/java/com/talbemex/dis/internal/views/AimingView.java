package com.talbemex.dis.internal.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talbemex.dis.support.views.OffsetAimingView;

/**
 * The default crosshairs, drawn across the whole view at a normalized center (the middle unless
 * set otherwise), shifted by the vertical center offset.
 */
public class AimingView extends View implements OffsetAimingView {

    /** Arm length and gap at the center, in dp. */
    private static final float ARM_DP = 24f;
    private static final float GAP_DP = 6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private int centerOffsetPercent = 0;

    public AimingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    /**
     * @param nx horizontal center, 0 to 1 across the view
     * @param ny vertical center, 0 to 1 down the view
     */
    public void setCenter(float nx, float ny) {
        centerX = nx;
        centerY = ny;
        invalidate();
    }

    @Override
    public void setCenterOffset(int percent) {
        centerOffsetPercent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float arm = ARM_DP * density;
        float gap = GAP_DP * density;
        float x = centerX * getWidth();
        float y = centerY * getHeight() + getHeight() * centerOffsetPercent / 100f;
        canvas.drawLine(x - gap - arm, y, x - gap, y, paint);
        canvas.drawLine(x + gap, y, x + gap + arm, y, paint);
        canvas.drawLine(x, y - gap - arm, x, y - gap, paint);
        canvas.drawLine(x, y + gap, x, y + gap + arm, paint);
    }
}
