/*
 * Records a burst of camera preview frames while the camera button is held and turns them into a
 * looping GIF in the cache directory. onResume asks CameraUtils for the camera, and onCameraLoaded
 * keeps its preview size and rotation and starts the preview with this activity as frame callback.
 * onPressStart arms capture, and onPreviewFrame keeps at most one frame per FRAME_DELAY_MS,
 * converting each with toFrame. The last frame triggers makeGif, which releases the camera,
 * encodes through writeGif and lzw, and shows the result. A non-null mGifFile marks the finished
 * state, and resetGif clears it and loads the camera again.
 */
package com.fennera.tsu.gifcreator;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.videocreator.VideoCounterView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GIF camera: while the camera button is held, a frame is taken every FRAME_DELAY_MS; after
 * MAX_FRAMES frames they are written as a looping GIF and shown. Tapping the full button returns the
 * GIF's file URI as the result data; reset starts over, close leaves without a result.
 */
public class GifCameraActivity extends BaseActivity implements VideoCounterView.OnSecondCounterListener,
        CameraUtils.LoadCameraListener, Camera.PreviewCallback, View.OnClickListener {

    /**
     * With FRAME_DELAY_MS at 150, 15 frames take at least 2.1 s of holding (14 gaps after the
     * first frame) and play back as a 2.25 s loop.
     */
    private static final int MAX_FRAMES = 15;
    /**
     * Used both as the minimum gap between kept frames and as the GIF frame delay, which the file
     * stores in hundredths of a second, so 150 becomes 15.
     */
    private static final int FRAME_DELAY_MS = 150;
    /** Side of the square GIF, in pixels. */
    private static final int GIF_SIZE = 240;

    private CameraPreview mPreview;
    private View mFlipCameraView;
    private View mFlashView;
    private View mGridShowView;
    private View mGridView;
    private View mResetGifButton;
    private ImageView mGifImage;
    private VideoCounterView mCameraButton;
    private ProgressBar mGifProgressBar;

    /**
     * Non-null only from onCameraLoaded until releaseCamera.
     */
    private Camera mCamera;
    private int mCameraId;
    /**
     * Set in onCameraLoaded; toFrame and the length check in onPreviewFrame take every frame to be
     * an NV21 buffer of this size.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * Degrees from CameraUtils.getCameraRotation; toFrame handles 90, 180 and 270 and treats any
     * other value as 0.
     */
    private int mRotation;
    private boolean mCapturing;
    private long mLastFrameTime;
    /**
     * Each entry holds GIF_SIZE*GIF_SIZE palette indices, 57,600 bytes, so a full set is 864,000
     * bytes.
     */
    private final List<byte[]> mFrames = new ArrayList<>();
    /**
     * Null while filming; once set, onResume no longer reopens the camera and the camera button
     * returns the file.
     */
    private File mGifFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a camera the activity finishes before any view is set up, so the code below
        // never runs against a missing layout.
        if (!CameraUtils.isDeviceSupportCamera()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_gif_camera);
        mCameraId = CameraUtils.getDefaultCamera(this);
        mPreview = new CameraPreview(this);
        ((ViewGroup) findViewById(R.id.preview)).addView(mPreview, 0);
        mFlipCameraView = findViewById(R.id.flip_camera);
        mFlashView = findViewById(R.id.flash_button);
        mGridShowView = findViewById(R.id.show_grid);
        mGridView = findViewById(R.id.grid);
        mResetGifButton = findViewById(R.id.reset_gif);
        mGifImage = (ImageView) findViewById(R.id.previewImage);
        mCameraButton = (VideoCounterView) findViewById(R.id.camera_button);
        mGifProgressBar = (ProgressBar) findViewById(R.id.gif_progress_bar);
        // With the maximum at MAX_FRAMES the progress is simply the number of frames taken.
        mGifProgressBar.setMax(MAX_FRAMES);
        mCameraButton.setOnFrameCounterListener(this);
        for (View v : new View[]{mFlipCameraView, mFlashView, mGridShowView, mResetGifButton, findViewById(R.id.close_gif_creation)}) {
            v.setOnClickListener(this);
        }
        showCameraControls(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped when a GIF is already made, so coming back from the background keeps showing it;
        // onPause released the camera in either case.
        if (mGifFile == null) CameraUtils.loadCameraInstance(this, mCameraId, this);
    }

    @Override
    protected void onPause() {
        // Any pending load is cancelled before the camera is released, and releaseCamera also
        // clears mCapturing, so a held button stops capturing.
        CameraUtils.cancelCameraLoading();
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onCameraLoaded(Camera camera) {
        // A null camera means loading failed; the activity stays open without a preview, and a
        // press then leaves mCapturing false.
        if (camera == null) {
            showSnack(getString(R.string.sorry_something_is_wrong));
            return;
        }
        mCamera = camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
        mRotation = CameraUtils.getCameraRotation(mCameraId);
        // Passing this activity as callback is what routes frames to onPreviewFrame.
        mPreview.setCamera(camera, this);
        mPreview.initCameraPreview();
    }

    private void releaseCamera() {
        // Cleared first so capture stops even when no camera is open.
        mCapturing = false;
        if (mCamera != null) {
            // The preview is stopped and unhooked from the view before the camera is released and
            // the field cleared.
            mPreview.stopCameraPreview();
            mPreview.setCamera(null, null);
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flip_camera:
                // Steps to the next camera id and wraps, e.g. 1 becomes 0 with two cameras;
                // resetGif then drops any frames and opens the new camera.
                mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
                resetGif();
                break;
            case R.id.flash_button:
                if (mCamera != null) {
                    // Switches between torch and off; any other current mode, or none, goes to
                    // torch.
                    Camera.Parameters p = mCamera.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH.equals(p.getFlashMode()) ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(p);
                }
                break;
            case R.id.show_grid:
                // Only toggled here; showCameraControls(false) hides the grid but never shows it
                // again.
                mGridView.setVisibility(mGridView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.reset_gif:
                resetGif();
                break;
            case R.id.close_gif_creation:
                finish();
                break;
        }
    }

    /** Drops the frames and the GIF made from them, and opens the camera again. */
    private void resetGif() {
        // The old camera is closed before the same or a new id is requested, and clearing mGifFile
        // returns press and resume handling to filming mode.
        releaseCamera();
        mFrames.clear();
        mGifFile = null;
        mGifImage.setImageDrawable(null);
        mGifImage.setVisibility(View.GONE);
        mCameraButton.setFrameNumber(0);
        mGifProgressBar.setProgress(0);
        showCameraControls(true);
        CameraUtils.loadCameraInstance(this, mCameraId, this);
    }

    private void showCameraControls(boolean camera) {
        // Flip is offered only while filming and with exactly two cameras.
        mFlipCameraView.setVisibility(camera && Camera.getNumberOfCameras() == 2 ? View.VISIBLE : View.INVISIBLE);
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Queried for the current mCameraId; flash is shown only for a back-facing camera on a
        // device with a flash.
        Camera.getCameraInfo(mCameraId, info);
        mFlashView.setVisibility(camera && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
                && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) ? View.VISIBLE : View.GONE);
        mGridShowView.setVisibility(camera ? View.VISIBLE : View.INVISIBLE);
        if (!camera) mGridView.setVisibility(View.GONE);
        // Reset is the one control visible only in GIF mode.
        mResetGifButton.setVisibility(camera ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onPressStart() {
        if (mGifFile != null) {
            // A press after the GIF is done sends the file's URI back as the result data and
            // closes the activity.
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(mGifFile)));
            finish();
        } else {
            // Capture is armed only with an open camera; without one the press does nothing.
            mCapturing = mCamera != null;
            // Puts the last frame time far enough back that the first frame after the press is
            // kept at once, e.g. at uptime 0 the gap is 0 - (-150) = 150, which passes the check.
            mLastFrameTime = -FRAME_DELAY_MS;
        }
    }

    @Override
    public void onPressStop() {
        // Frames taken so far are kept, so a later press continues the count toward MAX_FRAMES.
        mCapturing = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        long now = SystemClock.uptimeMillis();
        // A frame is skipped when not capturing, when the set is full, when it comes under
        // FRAME_DELAY_MS after the last kept one, or when it is shorter than width*height*3/2
        // bytes, e.g. 460,800 for 640x480.
        if (!mCapturing || mFrames.size() >= MAX_FRAMES || now - mLastFrameTime < FRAME_DELAY_MS
                || data == null || data.length < mPreviewWidth * mPreviewHeight * 3 / 2) return;
        // Only kept frames move the time, so with previews about 33 ms apart the fifth one after a
        // kept frame (165 ms) is the next kept.
        mLastFrameTime = now;
        mFrames.add(toFrame(data));
        mCameraButton.setFrameNumber(mFrames.size());
        mGifProgressBar.setProgress(mFrames.size());
        // The size check above blocks further frames, so makeGif runs once, when the fifteenth
        // arrives.
        if (mFrames.size() == MAX_FRAMES) makeGif();
    }

    private void makeGif() {
        // Releasing first stops the preview and clears mCapturing, so no frames arrive while the
        // file is written.
        releaseCamera();
        // A fixed name: each new GIF overwrites the last, including one whose URI was returned
        // earlier.
        File file = new File(getCacheDir(), "gif_camera.gif");
        try {
            writeGif(file, mFrames);
            mGifImage.setImageDrawable(new InfiniteGifDrawable(file));
            mGifImage.setVisibility(View.VISIBLE);
            // Set only after both the write and the drawable succeed, so a failure never leaves
            // the activity in GIF mode.
            mGifFile = file;
            showCameraControls(false);
        } catch (IOException e) {
            e.printStackTrace();
            showSnack(getString(R.string.sorry_something_is_wrong));
            // On failure all frames are dropped and the camera is loaded again.
            resetGif();
        }
    }

    /**
     * Takes the centre square of an NV21 preview frame, turns it upright and scales it to GIF_SIZE,
     * as indices into the 3-3-2 bit RGB palette that writeGif uses.
     */
    private byte[] toFrame(byte[] nv21) {
        // m is the side of the largest centred square; it is sampled nearest-neighbour, e.g. m 480
        // maps x 239 to u = 239*480/240 = 478.
        int w = mPreviewWidth, h = mPreviewHeight, m = Math.min(w, h);
        byte[] frame = new byte[GIF_SIZE * GIF_SIZE];
        for (int y = 0; y < GIF_SIZE; y++) {
            for (int x = 0; x < GIF_SIZE; x++) {
                int u = x * m / GIF_SIZE, v = y * m / GIF_SIZE, sx, sy;
                // Maps each output pixel back to the sensor square so the GIF comes out upright;
                // at 90, output (u, v) reads sensor (v, m-1-u).
                switch (mRotation) {
                    case 90: sx = v; sy = m - 1 - u; break;
                    case 180: sx = m - 1 - u; sy = m - 1 - v; break;
                    case 270: sx = m - 1 - v; sy = u; break;
                    default: sx = u; sy = v;
                }
                // Shifts into the centred square, e.g. 640x480 adds 80 to sx and 0 to sy.
                sx += (w - m) / 2;
                sy += (h - m) / 2;
                // NV21 has a w*h luma plane, then one V/U byte pair per 2x2 block in rows of w
                // bytes; sx & ~1 picks the pair's first byte, e.g. 640x480 with sx 101, sy 51
                // gives 307200 + 25*640 + 100 = 323300.
                int lum = nv21[sy * w + sx] & 0xff, chroma = w * h + (sy >> 1) * w + (sx & ~1);
                // V comes first in each pair and is used as cr, U second as cb, both centred on
                // 128.
                int cr = (nv21[chroma] & 0xff) - 128, cb = (nv21[chroma + 1] & 0xff) - 128;
                int r = clamp(lum + 1.402f * cr), g = clamp(lum - 0.344f * cb - 0.714f * cr), b = clamp(lum + 1.772f * cb);
                // Keeps 3 bits of red, 3 of green and 2 of blue, e.g. r 255, g 128, b 64 gives
                // 0xe0 | 0x10 | 0x01 = 0xf1.
                frame[y * GIF_SIZE + x] = (byte) ((r & 0xe0) | (g & 0xe0) >> 3 | b >> 6);
            }
        }
        return frame;
    }

    private static int clamp(float value) {
        // Out-of-range values are pinned to 0 or 255; values in range are truncated, e.g. 127.9
        // gives 127.
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }

    /** Writes the frames as a GIF89a that loops forever, FRAME_DELAY_MS per frame. */
    private static void writeGif(File file, List<byte[]> frames) throws IOException {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            // Header, then the logical screen width and height as little-endian 16-bit values.
            out.write("GIF89a".getBytes("US-ASCII"));
            writeShort(out, GIF_SIZE);
            writeShort(out, GIF_SIZE);
            // 0xf7 sets the table flag, an 8-bit colour resolution and a size field of 7, meaning
            // 2^(7+1); the zeros are background index and aspect ratio.
            out.write(new byte[]{(byte) 0xf7, 0, 0}); // a global colour table of 256 entries
            for (int i = 0; i < 256; i++) {
                // Entry i undoes toFrame's packing, scaling 3-bit red and green by 255/7 and 2-bit
                // blue by 85, e.g. 0xf1 becomes 255, 145, 85.
                out.write((i >> 5) * 255 / 7);
                out.write((i >> 2 & 7) * 255 / 7);
                out.write((i & 3) * 85);
            }
            // An 11-byte application block naming the looping extension; its sub-block carries id
            // 1, a 16-bit loop count and a terminator.
            out.write(new byte[]{0x21, (byte) 0xff, 11});
            out.write("NETSCAPE2.0".getBytes("US-ASCII"));
            out.write(new byte[]{3, 1, 0, 0, 0}); // loop count 0: for ever
            for (byte[] frame : frames) {
                // Graphic control extension with packed flags 0, so no transparency; after the
                // delay come the transparent index, block end, and 0x2c opening an image
                // descriptor at 0,0.
                out.write(new byte[]{0x21, (byte) 0xf9, 4, 0});
                writeShort(out, FRAME_DELAY_MS / 10);
                out.write(new byte[]{0, 0, 0x2c, 0, 0, 0, 0});
                writeShort(out, GIF_SIZE);
                writeShort(out, GIF_SIZE);
                out.write(new byte[]{0, 8}); // no local colour table; 8-bit LZW codes
                byte[] data = lzw(frame);
                // Image data goes out in sub-blocks of at most 255 bytes, each preceded by its
                // length, e.g. 600 bytes as 255, 255 and 90; the zero byte ends the frame.
                for (int i = 0; i < data.length; i += 255) {
                    int n = Math.min(255, data.length - i);
                    out.write(n);
                    out.write(data, i, n);
                }
                out.write(0);
            }
            out.write(0x3b);
        } finally {
            out.close();
        }
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        // Low byte first, e.g. 240 writes 0xf0 then 0x00.
        out.write(value & 0xff);
        out.write(value >> 8 & 0xff);
    }

    /**
     * GIF's variable-length LZW: codes of 9 to 12 bits, packed from the low bit up, starting with a
     * clear code; when all 4096 codes are taken, a clear code starts a new table.
     */
    private static byte[] lzw(byte[] pixels) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Map<Integer, Integer> table = new HashMap<>();
        // Codes 0-255 are pixels, 256 clear and 257 end, so new strings start at 258; pixels must
        // be non-empty because its first byte seeds prefix.
        int codeSize = 9, next = 258, bits = 9, prefix = pixels[0] & 0xff;
        // The accumulator starts holding the clear code in its low 9 bits, which is why bits
        // starts at 9.
        long acc = 256;
        for (int i = 1; i < pixels.length; i++) {
            int c = pixels[i] & 0xff;
            // Codes stay below 4096, so prefix << 8 | c is unique for each code and byte pair.
            Integer known = table.get(prefix << 8 | c);
            if (known != null) {
                prefix = known;
                continue;
            }
            acc |= (long) prefix << bits;
            bits += codeSize;
            if (next < 4096) {
                table.put(prefix << 8 | c, next++);
                // The width grows right after code 2^codeSize is assigned, e.g. assigning 512
                // makes next 513 and the following codes 10 bits.
                if (next > 1 << codeSize) codeSize++;
            } else {
                // With all 4096 codes used, no entry is added; a 12-bit clear code follows and the
                // table restarts at 9 bits.
                acc |= 256L << bits;
                bits += codeSize;
                table.clear();
                next = 258;
                codeSize = 9;
            }
            prefix = c;
            // Whole bytes are flushed after each code, so fewer than 8 bits wait and the long
            // never overflows.
            for (; bits >= 8; bits -= 8, acc >>>= 8) out.write((int) acc);
        }
        acc |= (long) prefix << bits;
        bits += codeSize;
        // The decoder grows its table after this last code too, so the end code may need a bit more.
        if (next == 1 << codeSize && codeSize < 12) codeSize++;
        acc |= 257L << bits;
        bits += codeSize;
        // The final partial byte is padded with zero bits.
        for (; bits > 0; bits -= 8, acc >>>= 8) out.write((int) acc);
        return out.toByteArray();
    }
}
