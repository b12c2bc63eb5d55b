/*
 * Draws a segmented ring over an image to show how many of a fixed number of frames have been
 * counted, and turns touches into press start and stop callbacks. setFrameNumber stores the count
 * and redraws, and onDraw paints one arc per counted frame clockwise from the top. Once the count
 * reaches the total, onDraw stops drawing the ring altogether. Clicks given through
 * setOnClickListener are forwarded only after that point, so the view first counts and then acts
 * as a button.
 */
package com.fennera.tsu.videocreator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class VideoCounterView extends ImageView {

    private final RectF mExtCircleRect = new RectF();
    private final Paint mExtCirclePaint = new Paint();

    private int mExtCircleColor = getContext().getResources().getColor(2131689670);
    /**
     * Stroke width of the ring: 3dp converted to pixels for the current screen density.
     */
    private float mExtWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    /**
     * Gap in degrees between neighbouring arcs; at 0 the segments touch.
     */
    private float mExtAngleSpace = 0;

    private OnSecondCounterListener mOnFrameCounterListener;

    /**
     * With 15 frames and no gap, each arc sweeps 360 / 15 = 24 degrees.
     */
    private int mTotalFrameNumber = 15;
    private int mFrameNumber;

    /**
     * Remembers whether the last down event went to the press listener, so the matching up or
     * cancel goes to the same handler.
     */
    private boolean mIsOnActionDownCatched;

    public VideoCounterView(Context context) {
        this(context, null);
    }

    public VideoCounterView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public VideoCounterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mExtCirclePaint.setColor(mExtCircleColor);
        mExtCirclePaint.setAntiAlias(true);
        mExtCirclePaint.setStrokeWidth(mExtWidth);
        mExtCirclePaint.setStyle(Paint.Style.STROKE);
        // In the layout editor 5 of 15 segments are shown, which is a third of the ring (120
        // degrees).
        if (isInEditMode()) setFrameNumber(5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Inset by half the stroke width on every side so the stroked arc is not clipped by the
        // view bounds; a 3dp stroke gives a 1.5dp inset.
        mExtCircleRect.set(mExtWidth / 2, mExtWidth / 2, getMeasuredWidth() - mExtWidth / 2, getMeasuredHeight() - mExtWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isMaxFrameNumberReached()) {
            // Canvas angles run clockwise from three o'clock, so 270 starts the first arc at
            // twelve o'clock.
            float startAngle = 270;
            for (int i = 0; i < mFrameNumber; i++) {
                float sweepAngle = (360 - mTotalFrameNumber * mExtAngleSpace) / mTotalFrameNumber;
                canvas.drawArc(mExtCircleRect, startAngle, sweepAngle, false, mExtCirclePaint);
                // Each arc starts where the previous one ended, plus the gap; the third arc starts
                // at 270 + 2 * 24 = 318 degrees.
                startAngle += mExtAngleSpace + sweepAngle;
            }
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        if (l == null)
            super.setOnClickListener(null);
        else
            super.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are swallowed until the count reaches the total.
                    if (isMaxFrameNumberReached())
                        l.onClick(v);
                }
            });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a press listener the event is consumed here without reaching the base class. The
        // method always returns true, so the view keeps receiving the rest of the gesture.
        if (mOnFrameCounterListener != null) switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsOnActionDownCatched = onActionDown();
                if (!mIsOnActionDownCatched)
                    super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if (mIsOnActionDownCatched) onActionUpOrCancel(); else
                    super.onTouchEvent(event);
                break;
            default:
                super.onTouchEvent(event);
                break;
        }
        return true;
    }

    public void setOnFrameCounterListener(OnSecondCounterListener onFrameCounterListener) {
        mOnFrameCounterListener = onFrameCounterListener;
    }

    public void setFrameNumber(int frameNumber) {
        mFrameNumber = frameNumber;
        invalidate();
    }

    public boolean isMaxFrameNumberReached() {
        return mFrameNumber >= mTotalFrameNumber;
    }

    private boolean onActionDown() {
        mOnFrameCounterListener.onPressStart();
        return true;
    }

    private boolean onActionUpOrCancel() {
        mOnFrameCounterListener.onPressStop();
        return true;
    }

    public interface OnSecondCounterListener {
        void onPressStart();
        void onPressStop();
    }
}
