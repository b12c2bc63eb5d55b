/*
 * Starts the camera preview only when a preview has been requested and the surface exists,
 * whichever comes last. surfaceDestroyed stops the preview but keeps the request, so a new surface
 * starts it again. stopCameraPreview drops the request. Every surface event is passed on to an
 * optional listener after this view has acted on it.
 */
package com.fennera.tsu.gifcreator;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows a camera's live picture. The owner opens and releases the camera; this view only starts
 * and stops its preview, once its surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;
    private Camera.PreviewCallback mPreviewCallback;
    private SurfaceHolder.Callback mSurfaceHolderListener;
    /**
     * True between surfaceCreated and surfaceDestroyed.
     */
    private boolean mSurfaceReady;
    /**
     * Set by initCameraPreview and cleared by stopCameraPreview; surface events leave it alone.
     */
    private boolean mPreviewWanted;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setSurfaceHolderListener(SurfaceHolder.Callback listener) {
        mSurfaceHolderListener = listener;
    }

    /** The callback, when not null, receives each preview frame. */
    public void setCamera(Camera camera, Camera.PreviewCallback previewCallback) {
        // Only stores the camera; nothing starts until initCameraPreview or surfaceCreated.
        mCamera = camera;
        mPreviewCallback = previewCallback;
    }

    public void initCameraPreview() {
        mPreviewWanted = true;
        // With no camera yet, the request is still recorded, and surfaceCreated starts the preview
        // if a camera is set by then.
        if (mCamera == null) return;
        mCamera.setPreviewCallback(mPreviewCallback);
        if (mSurfaceReady) startPreview();
    }

    public void stopCameraPreview() {
        mPreviewWanted = false;
        if (mCamera == null) return;
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mPreviewWanted && mCamera != null) startPreview();
        if (mSurfaceHolderListener != null) mSurfaceHolderListener.surfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mSurfaceHolderListener != null) mSurfaceHolderListener.surfaceChanged(holder, format, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) mCamera.stopPreview();
        if (mSurfaceHolderListener != null) mSurfaceHolderListener.surfaceDestroyed(holder);
    }
}
