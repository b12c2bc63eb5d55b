/*
 * Builds output paths, resolves input URIs to file paths and formats FFmpeg argument strings for
 * trimming and square cropping; every method is static and holds no state.
 */
package com.fennera.tsu.videocreator;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

/**
 * File helpers of the video tool and the FFmpeg commands it runs. A command is FFmpeg's arguments
 * separated by single spaces (the runner splits it there), so paths must hold no space.
 */
public class VideoUtils {

    /** A new, not yet existing .mp4 path in the shared Movies folder. */
    public static String generateNewVideoPathFile() {
        // The VideoCreator folder is not created here; the millisecond timestamp keeps names apart
        // unless two calls fall in the same millisecond.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "VideoCreator");
        return new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    /** The file path behind a file or media-store URI, or null when it has none. */
    public static String getPath(Activity activity, Uri uri) {
        // Any URI that is not a content URI, such as a file URI, gives back its path part
        // unchanged.
        if (!"content".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        // Asks the provider for its DATA column; the first row holds the path, and an empty result
        // gives null.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Copies the part of the video from startMs to endMs, without re-encoding it. */
    public static String generateFFMPEGCommandForTrim(String inputPath, String outputPath, int startMs, int endMs) {
        // Locale.US keeps the decimal point a dot. Example: 2500 to 17500 ms gives -ss 2.500 and
        // -t 15.000; -ss sits before -i so it seeks the input, and -t is a length, not an end
        // time.
        return String.format(Locale.US, "-y -ss %.3f -i %s -t %.3f -c copy %s",
                startMs / 1000f, inputPath, (endMs - startMs) / 1000f, outputPath);
    }

    /**
     * Crops the video to its centred square; the side is the smaller of width and height, so it
     * holds whether or not FFmpeg turns the video upright first. The sound is copied.
     */
    public static String generateFFMPEGCommandForCropCenter(String inputPath, String outputPath, int width, int height) {
        int side = Math.min(width, height);
        // With no x:y offsets, FFmpeg's crop filter centres the area. Example: 1920×1080 gives
        // crop=1080:1080.
        return "-y -i " + inputPath + " -vf crop=" + side + ":" + side + " -c:a copy " + outputPath;
    }
}
