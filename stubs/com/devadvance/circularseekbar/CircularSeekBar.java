// Stand-in for the circular seek bar library (not served by the registries): a circle, the
// progress arc and a pointer in the colours set; a touch sets the progress from the pointer's angle.
package com.devadvance.circularseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircularSeekBar extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circle = new RectF();
    private int max = 100;
    private int progress = 0;
    private OnCircularSeekBarChangeListener listener;

    /**
     * The library's own XML attributes, such as colours, max and progress, are not read from attrs
     * in this stub; the stroke is fixed at 8 dp.
     */
    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8 * getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(stroke);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        haloPaint.setAlpha(100);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Here the listener is told on every call, even when the value is unchanged, unlike the
     * library, which notifies only when the progress differs.
     */
    private void setProgress(int progress, boolean fromUser) {
        this.progress = progress;
        invalidate();
        if (listener != null) listener.onProgressChanged(this, progress, fromUser);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    public void setPointerHaloColor(int color) {
        haloPaint.setColor(color);
        haloPaint.setAlpha(100);
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pointer = circlePaint.getStrokeWidth();
        circle.set(2 * pointer, 2 * pointer, getWidth() - 2 * pointer, getHeight() - 2 * pointer);
        float sweep = max > 0 ? 360f * progress / max : 0;
        canvas.drawOval(circle, circlePaint);
        canvas.drawArc(circle, -90, sweep, false, progressPaint);
        double angle = Math.toRadians(sweep - 90);
        float x = circle.centerX() + (float) (circle.width() / 2 * Math.cos(angle));
        float y = circle.centerY() + (float) (circle.height() / 2 * Math.sin(angle));
        canvas.drawCircle(x, y, 2 * pointer, haloPaint);
        canvas.drawCircle(x, y, pointer, pointerPaint);
    }

    /**
     * The angle is measured clockwise from the top of the circle; a full turn is max.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch anywhere on the view is taken in this stub, unlike the library, which
        // ignores touches away from the circle's track.
        double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        if (degrees < 0) degrees += 360;
        int touched = (int) Math.round(degrees / 360 * max);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                setProgress(touched, true);
                break;
            case MotionEvent.ACTION_MOVE:
                setProgress(touched, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }
}
