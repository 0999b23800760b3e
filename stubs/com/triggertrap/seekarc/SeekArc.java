/*
 * Replacement for the seek arc library com.triggertrap.seekarc, which no registry here serves.
 * It keeps the names that MainActivity calls and only the members that it and the layout use:
 * a plain arc drawn clockwise from the top with its current position, set from the angle of a
 * touch or drag about the arc's centre, over 0..10.
 */
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SeekArc extends View {

    /**
     * Told onStartTrackingTouch when a touch starts and onProgressChanged each time a touch sets
     * the position.
     */
    public interface OnSeekArcChangeListener {
        void onStartTrackingTouch(SeekArc seekArc);

        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);
    }

    private static final int MAX = 10;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private volatile OnSeekArcChangeListener listener;
    private int progress;

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#B0BEC5"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.parseColor("#1E88E5"));
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = progressPaint.getStrokeWidth() * 2;
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(arcBounds, 0, 360, false, trackPaint);
        float sweep = 360f * progress / MAX;
        canvas.drawArc(arcBounds, -90, sweep, false, progressPaint);
        double angle = Math.toRadians(sweep);
        float thumbX = arcBounds.centerX() + (float) Math.sin(angle) * arcBounds.width() / 2;
        float thumbY = arcBounds.centerY() - (float) Math.cos(angle) * arcBounds.height() / 2;
        progressPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(thumbX, thumbY, inset, progressPaint);
        progressPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        OnSeekArcChangeListener current = listener;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (current != null) {
                    current.onStartTrackingTouch(this);
                }
                // A touch sets the position where it lands, as a drag does.
            case MotionEvent.ACTION_MOVE:
                // 0 degrees at the top, growing clockwise.
                double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
                        getHeight() / 2f - event.getY()));
                progress = (int) Math.round((degrees + 360) % 360 * MAX / 360);
                invalidate();
                if (current != null) {
                    current.onProgressChanged(this, progress, true);
                }
                return true;
            default:
                return true;
        }
    }
}
