/*
 * Static helpers over the android.hardware.Camera API. loadCameraInstance opens a camera at once
 * but delivers it through a post to the main thread. Two static fields hold that one pending
 * delivery, so a newer load or cancelCameraLoading can take it back and release its camera. Once
 * the posted task runs, it clears both fields and the camera belongs to the listener.
 */
package com.fennera.tsu.gifcreator;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

/**
 * Camera helpers shared by the GIF and video cameras: which camera to use, how its image is turned,
 * and opening it for a screen.
 */
public class CameraUtils {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one load is pending; these two fields are always set and cleared together.
     */
    private static Runnable sPendingLoad;
    private static Camera sPendingCamera;

    public interface LoadCameraListener {
        /** Called on the main thread; the camera is null when it could not be opened. */
        void onCameraLoaded(Camera camera);
    }

    public static boolean isDeviceSupportCamera() {
        return Camera.getNumberOfCameras() > 0;
    }

    /** The first back camera, or camera 0 when the device only has a front one. */
    public static int getDefaultCamera(Activity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) return i;
        }
        return 0;
    }

    /** Degrees the camera's image must be turned clockwise to stand upright on a portrait screen. */
    public static int getCameraRotation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    /**
     * Opens the camera, turns its preview to the activity's screen rotation, and hands it to the
     * listener on the next turn of the main loop. cancelCameraLoading() before then releases it
     * instead, as does an activity that is finishing.
     */
    public static void loadCameraInstance(final Activity activity, int cameraId, final LoadCameraListener listener) {
        // A load still pending from an earlier call is cancelled first, and its camera is
        // released.
        cancelCameraLoading();
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // The display rotation values 0 to 3 become 0, 90, 180 or 270 degrees.
            int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
            // Front cameras are mirrored, so their sum is turned back. Example at 0 degrees: a
            // back camera with orientation 90 gives 90, and a front one with 270 gives 360 - 270 =
            // 90.
            camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - (info.orientation + degrees) % 360) % 360
                    : (info.orientation - degrees + 360) % 360);
        } catch (RuntimeException e) {
            // Camera in use by another app, or no such camera.
            if (camera != null) camera.release();
            camera = null;
        }
        sPendingCamera = camera;
        sPendingLoad = new Runnable() {
            @Override
            public void run() {
                Camera loaded = sPendingCamera;
                // Cleared before the hand-over, so a later cancelCameraLoading cannot release a
                // camera the listener now owns.
                sPendingLoad = null;
                sPendingCamera = null;
                // A finishing activity has its camera released instead; when the camera is null,
                // the listener is still called with null.
                if (activity.isFinishing() && loaded != null) {
                    loaded.release();
                } else {
                    listener.onCameraLoaded(loaded);
                }
            }
        };
        sMainHandler.post(sPendingLoad);
    }

    public static void cancelCameraLoading() {
        if (sPendingLoad != null) {
            sMainHandler.removeCallbacks(sPendingLoad);
            if (sPendingCamera != null) sPendingCamera.release();
            sPendingLoad = null;
            sPendingCamera = null;
        }
    }
}
