/*
 * Shows eight thumbnails taken evenly across the video, with a bordered window of trim length over
 * them and the rest shaded. setVideo reads the duration on the calling thread and fills mFrames
 * from a background thread that redraws after each frame. onDraw and onTouchEvent both map
 * milliseconds linearly onto the view's width. A drag moves mStartMs, clamped so the window stays
 * inside the video, and the listener gets the start and end when the gesture finishes.
 */
package com.fennera.tsu.videocreator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

/**
 * A strip of frames from the video with a window of at most MAX_WINDOW_MS over it; dragging the
 * window picks the part to keep, reported in seconds when the finger lifts.
 */
public class VideoTrimView extends View {

    /**
     * Cap on the trim length; a shorter video gets a window as long as itself, see windowMs().
     */
    private static final int MAX_WINDOW_MS = 15000;
    private static final int FRAME_COUNT = 8;
    /**
     * Thumbnails are scaled to this width with their aspect kept, and onDraw then stretches each
     * one over its slot.
     */
    private static final int FRAME_WIDTH_PX = 160;

    public interface onTrimPositionListener {
        void onTrimPositionUpdated(float videoPositionStartInS, float videoPositionEndInS);
    }

    /**
     * Written by the loader thread and read by onDraw; a null slot is left blank.
     */
    private final Bitmap[] mFrames = new Bitmap[FRAME_COUNT];
    private final Paint mShade = new Paint();
    private final Paint mBorder = new Paint();
    private final RectF mRect = new RectF();
    private onTrimPositionListener mListener;
    private int mDurationMs;
    private int mStartMs;
    /**
     * X of the previous touch event, used as the reference for the next move's delta.
     */
    private float mLastX;

    public VideoTrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShade.setColor(0x99000000);
        mBorder.setColor(Color.WHITE);
        mBorder.setStyle(Paint.Style.STROKE);
        mBorder.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnTrimPositionListener(onTrimPositionListener listener) {
        mListener = listener;
    }

    /** Reads the duration now; the frames of the strip are taken in the background. */
    public void setVideo(Uri uri) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            // With no duration in the metadata, parseInt throws; the catch turns that into a zero
            // duration, which turns off window drawing and touch handling.
            mDurationMs = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            mDurationMs = 0;
            release(retriever);
            return;
        }
        // The start resets for each new video, while thumbnail slots keep their old bitmaps until
        // overwritten.
        mStartMs = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < FRAME_COUNT; i++) {
                    // Each frame comes from the middle of its eighth, in microseconds: duration ×
                    // 1000 × (2i+1) / 16. For 16000 ms, i = 0 gives 1 s and i = 7 gives 15 s; the
                    // long literal keeps long videos from overflowing int.
                    Bitmap frame = retriever.getFrameAtTime(mDurationMs * 1000L * (2 * i + 1) / (2 * FRAME_COUNT));
                    if (frame == null || frame.getWidth() == 0) continue;
                    // Height follows the frame's aspect: a 1280×720 frame becomes 160×90.
                    mFrames[i] = Bitmap.createScaledBitmap(frame, FRAME_WIDTH_PX, FRAME_WIDTH_PX * frame.getHeight() / frame.getWidth(), true);
                    // createScaledBitmap can return the same bitmap when no scaling is needed, so
                    // the source is recycled only when a new one was made.
                    if (mFrames[i] != frame) frame.recycle();
                    postInvalidate();
                }
                // The retriever is released on the thread that used it last.
                release(retriever);
            }
        }).start();
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getVideoDurationInMs() {
        return mDurationMs;
    }

    /**
     * The whole video when it is shorter than the cap.
     */
    private int windowMs() {
        return Math.min(MAX_WINDOW_MS, mDurationMs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        for (int i = 0; i < FRAME_COUNT; i++) {
            mRect.set(w * i / (float) FRAME_COUNT, 0, w * (i + 1) / (float) FRAME_COUNT, h);
            if (mFrames[i] != null) canvas.drawBitmap(mFrames[i], null, mRect, null);
        }
        if (mDurationMs == 0) return;
        // Example: 800 px wide, 60000 ms long, start 30000: left = 400 and right = 800 × 45000 /
        // 60000 = 600.
        float left = w * (float) mStartMs / mDurationMs, right = w * (float) (mStartMs + windowMs()) / mDurationMs;
        canvas.drawRect(0, 0, left, h, mShade);
        canvas.drawRect(right, 0, w, h, mShade);
        canvas.drawRect(left, 0, right, h, mBorder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDurationMs == 0 || getWidth() == 0) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Uses the same scale as onDraw: on an 800 px view of a 60000 ms video, a 40 px
                // drag moves 3000 ms. Each event's fraction is truncated.
                mStartMs += (int) ((event.getX() - mLastX) * mDurationMs / getWidth());
                // Clamps to the range from 0 to duration − window; when the window covers the
                // whole video both bounds are 0.
                mStartMs = Math.max(0, Math.min(mDurationMs - windowMs(), mStartMs));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reported in seconds once per gesture, not on every move.
                if (mListener != null) mListener.onTrimPositionUpdated(mStartMs / 1000f, (mStartMs + windowMs()) / 1000f);
                break;
        }
        // Updated on every event, DOWN included, so the first MOVE measures from the touch point.
        mLastX = event.getX();
        // Consuming DOWN is what lets the later MOVE and UP events arrive here.
        return true;
    }
}
