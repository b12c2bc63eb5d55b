/*
 * The player's readiness is held in two flags: mIsPrepared, true from onPrepared until stop(), and
 * mPlayWanted, which holds a play request until the player can honour it. Each setDataSource
 * builds a fresh player through newPlayer(), which frees the previous one. The view's Surface is
 * cached in mSurface and given to any player, old or new, as soon as both exist. Video size and
 * view size both feed updateTransform(), which is rerun whenever either changes.
 */
package com.fennera.tsu.videocreator;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video file into a TextureView with a MediaPlayer. The player is prepared as soon as a
 * source is set, the picture is attached whenever the view's surface exists, and play() before
 * the player is ready starts it once it is.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public enum ScaleType {
        /** Fills the view evenly, cutting off what overflows. */
        CENTER_CROP
    }

    public interface MediaPlayerListener {
        void onVideoPrepared();
        void onVideoStart();
        void onVideoEnd();
    }

    public interface PositionListener {
        void onPositionChanged(int ms);
    }

    /**
     * Replaced on every setDataSource and null after release(), so every use checks it or depends
     * on mIsPrepared.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Kept across players so that a player made after the surface appeared can draw at once; null
     * while the view has no surface.
     */
    private Surface mSurface;
    private ScaleType mScaleType;
    private MediaPlayerListener mListener;
    private PositionListener mPositionListener;
    private int mPositionInterval;
    private boolean mLooping;
    /**
     * True only between onPrepared and stop(); start, pause and seekTo check it because those
     * MediaPlayer calls are only valid on a prepared player.
     */
    private boolean mIsPrepared;
    /**
     * Records a play() that came before preparation so onPrepared can start playback; pause() and
     * stop() clear it.
     */
    private boolean mPlayWanted;
    /**
     * Floats, so the divisions in updateTransform are not integer divisions.
     */
    private float mVideoWidth;
    private float mVideoHeight;

    /**
     * Reposts itself every mPositionInterval ms and stops once the player, its prepared state or
     * the listener is missing; start() posts it again. While paused the loop keeps running but
     * reports nothing.
     */
    private final Runnable mReportPosition = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer == null || !mIsPrepared || mPositionListener == null) return;
            if (mMediaPlayer.isPlaying()) mPositionListener.onPositionChanged(mMediaPlayer.getCurrentPosition());
            postDelayed(this, mPositionInterval);
        }
    };

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setListener(MediaPlayerListener listener) {
        mListener = listener;
    }

    /** Reports the playing position every intervalMs while the video plays. */
    public void setPositionListener(PositionListener listener, int intervalMs) {
        mPositionListener = listener;
        mPositionInterval = intervalMs;
        // Removing the runnable first keeps at most one reporting loop queued.
        removeCallbacks(mReportPosition);
        post(mReportPosition);
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        updateTransform();
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mMediaPlayer != null) mMediaPlayer.setLooping(looping);
    }

    public void setDataSource(String path) {
        try {
            // newPlayer() frees any earlier player first. Preparation is asynchronous, so
            // readiness shows up only in onPrepared; after an IOException the new player never
            // becomes prepared, and play() only records the wish.
            newPlayer().setDataSource(path);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setDataSource(Context context, Uri uri) {
        try {
            newPlayer().setDataSource(context, uri);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and frees the old player through release(), which also clears mIsPrepared, then gives
     * the new one the current looping flag, surface and the listeners that feed its state back
     * into this view.
     */
    private MediaPlayer newPlayer() {
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setLooping(mLooping);
        if (mSurface != null) mMediaPlayer.setSurface(mSurface);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mIsPrepared = true;
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                updateTransform();
                if (mListener != null) mListener.onVideoPrepared();
                // Honours a play() that was made while the player was still preparing.
                if (mPlayWanted) start();
            }
        });
        // The size may only become known, or may change, after preparation; every change
        // recomputes the crop.
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
                updateTransform();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mListener != null) mListener.onVideoEnd();
            }
        });
        return mMediaPlayer;
    }

    public void play() {
        mPlayWanted = true;
        if (mIsPrepared) start();
    }

    /**
     * Expects a prepared player, so callers check mIsPrepared first. The position loop is
     * restarted here because it may have stopped itself while no prepared player existed.
     */
    private void start() {
        mMediaPlayer.start();
        if (mListener != null) mListener.onVideoStart();
        removeCallbacks(mReportPosition);
        post(mReportPosition);
    }

    public void pause() {
        mPlayWanted = false;
        // Clearing mPlayWanted also stops a pending onPrepared from starting playback.
        if (mIsPrepared && mMediaPlayer.isPlaying()) mMediaPlayer.pause();
    }

    public void seekTo(int ms) {
        // Ignored before preparation; the position is not kept for later.
        if (mIsPrepared) mMediaPlayer.seekTo(ms);
    }

    /** Stops playback; a new setDataSource() is needed before playing again. */
    public void stop() {
        mPlayWanted = false;
        removeCallbacks(mReportPosition);
        // mIsPrepared is cleared even when there is no player, so play() waits for a new
        // preparation.
        if (mIsPrepared) mMediaPlayer.stop();
        mIsPrepared = false;
    }

    /**
     * Also works when no player exists; it always ends with mMediaPlayer null, so only a new
     * setDataSource() brings playback back.
     */
    public void release() {
        stop();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public float getVideoWidth() {
        return mVideoWidth;
    }

    public float getVideoHeight() {
        return mVideoHeight;
    }

    /** A TextureView stretches the video to its size; CENTER_CROP scales it back evenly. */
    private void updateTransform() {
        // Returns until both the video size and the view size are known, since a zero would give
        // infinite or NaN scales.
        if (mScaleType != ScaleType.CENTER_CROP || mVideoWidth == 0 || mVideoHeight == 0 || getWidth() == 0 || getHeight() == 0) return;
        // Example: a 1920×1080 video in a 1080×1080 view gives scaleX 0.5625, scaleY 1 and scale
        // 1, so x is stretched by 1/0.5625 ≈ 1.78 around the centre and shows the middle 1080 px
        // of a 1920 px wide picture.
        float scaleX = getWidth() / mVideoWidth, scaleY = getHeight() / mVideoHeight, scale = Math.max(scaleX, scaleY);
        Matrix matrix = new Matrix();
        matrix.setScale(scale / scaleX, scale / scaleY, getWidth() / 2f, getHeight() / 2f);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view size is part of the scale, so every resize recomputes it.
        updateTransform();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Each new texture gets a new Surface; passing it to an existing player lets a player
        // created earlier start showing frames.
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) mMediaPlayer.setSurface(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached before the Surface is freed so it stops drawing into it;
        // returning true lets the TextureView release the SurfaceTexture itself.
        if (mMediaPlayer != null) mMediaPlayer.setSurface(null);
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
