// Stand-in for com.king.zxing.ViewfinderView: the scan box drawn over the camera preview, with the
// outside dimmed.
package com.king.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {

    // Side of the box as a share of the shorter side of the view (and of each camera frame).
    private static final float FRAME_RATIO = 0.7f;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFF1FB3E2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The scan box inside a width x height area: a centred square. */
    static Rect frameRect(int width, int height) {
        int side = (int) (Math.min(width, height) * FRAME_RATIO);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        Rect frame = frameRect(width, height);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
        canvas.drawRect(0, frame.bottom, width, height, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(FRAME_COLOR);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        canvas.drawRect(frame, mPaint);
    }
}
