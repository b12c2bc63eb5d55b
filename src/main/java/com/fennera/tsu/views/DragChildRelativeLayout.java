/*
 * Relative layout that lets the user drag individual children with a finger while still reporting
 * plain taps on the layout itself. Every touch is fed to a GestureDetector: onDown picks the
 * touched child, onScroll moves it by translation, and the touch listener ends the drag on release
 * or cancel. An OnItemDragListener decides which children may move and hears when a drag starts
 * and ends; without one, no child is ever picked.
 */
package com.fennera.tsu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class DragChildRelativeLayout extends RelativeLayout implements GestureDetector.OnGestureListener {
    /**
     * Child captured by onDown for the current gesture; it is cleared on release or cancel.
     */
    private View mCurrentView;
    /**
     * Makes onDragging fire once per gesture, and lets onDragFinished follow only a drag that
     * actually moved.
     */
    private boolean mHasNotifyDragging;
    private OnClickListener mOnClickListener;
    private OnItemDragListener mOnItemDragListener;

    public DragChildRelativeLayout(Context context) {
        this(context, null);
    }

    public DragChildRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DragChildRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final GestureDetector gestureDetector = new GestureDetector(getContext(), this);
        // Returning true claims every touch so the detector receives the whole gesture. Drag state
        // is reset on UP and CANCEL, after the detector sees the event.
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (mCurrentView != null && mOnItemDragListener != null && mHasNotifyDragging) {
                            mOnItemDragListener.onDragFinished(mCurrentView);
                        }
                        mCurrentView = null;
                        mHasNotifyDragging = false;
                        break;
                }
                return true;
            }
        });
    }

    public void setOnItemDragListener(OnItemDragListener onItemDragListener) {
        mOnItemDragListener = onItemDragListener;
    }

    /**
     * The listener is only stored, not passed to View, so clicks reach it through onSingleTapUp
     * and only when no draggable child was touched.
     */
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    public boolean onDown(MotionEvent event) {
        if (mOnItemDragListener == null) {
            return true;
        }

        // Children are tried from index 0 upward, and the first visible, touched and draggable one
        // wins, so overlapping children resolve to the one added earliest.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (isViewTouched(v, event) && mOnItemDragListener.isDraggable(v)) {
                mCurrentView = v;
                return true;
            }
        }

        // Returning true even when nothing is captured keeps the detector tracking the gesture, so
        // taps can still be recognised.
        return true;
    }

    public void onShowPress(MotionEvent event) {
    }

    public boolean onSingleTapUp(MotionEvent event) {
        // A tap that started on a draggable child is not treated as a click on the layout.
        if (mOnClickListener == null || mCurrentView != null) {
            return false;
        }

        mOnClickListener.onClick(this);

        return true;
    }

    public boolean onScroll(MotionEvent event1, MotionEvent event2,
                            float distanceX, float distanceY) {
        if (mCurrentView == null) {
            return false;
        }

        if (!mHasNotifyDragging && mOnItemDragListener != null) {
            mOnItemDragListener.onDragging(mCurrentView);
            mHasNotifyDragging = true;
        }

        // distanceX and distanceY are the previous position minus the current one, so subtracting
        // them moves the child with the finger. A drag 30 pixels to the right sums to a distanceX
        // of -30 and adds 30 to the translation.
        mCurrentView.setTranslationX(mCurrentView.getTranslationX()  - distanceX);
        mCurrentView.setTranslationY(mCurrentView.getTranslationY() - distanceY);

        return true;
    }

    public void onLongPress(MotionEvent event) {
    }

    public boolean onFling(MotionEvent event1, MotionEvent event2,
                           float velocityX, float velocityY) {
        // Flings are ignored, so the child stays wherever the last scroll left it.
        return false;
    }

    private boolean isViewTouched(View v, MotionEvent event) {
        // getX and getY include translation, so a child that was already dragged is hit at its
        // moved position; the edges count as inside.
        return v.getVisibility() == View.VISIBLE && event.getX() >= v.getX() && event.getX() <= v.getX() + v.getWidth()
                && event.getY() >= v.getY() && event.getY() <= v.getY() + v.getHeight();
    }

    public interface OnItemDragListener {
        public boolean isDraggable(View view);

        public void onDragging(View view);

        public void onDragFinished(View view);
    }
}
