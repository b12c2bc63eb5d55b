/*
 * Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg), whose served build runs only on
 * a device. It hands on to the host's own `ffmpeg` program (Debian's package): execute() runs
 * `ffmpeg` with the command's space-separated arguments in a background process and reports its
 * output lines, its end and its outcome through the handler on the main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class FFmpeg {

    private static final FFmpeg INSTANCE = new FFmpeg();

    private volatile Process process;

    public static FFmpeg getInstance(Context context) {
        return INSTANCE;
    }

    /** Succeeds when an `ffmpeg` program is on the PATH. */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Calls the handler at once on this thread and never calls onFailure, where the library
        // copies its binary in the background.
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, "ffmpeg").canExecute()) {
                handler.onStart();
                handler.onSuccess();
                handler.onFinish();
                return;
            }
        }
        throw new FFmpegNotSupportedException("no ffmpeg program on the PATH");
    }

    public void execute(String cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (isFFmpegCommandRunning()) {
            throw new FFmpegCommandAlreadyRunningException("an ffmpeg command is already running");
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(handler::onStart);
        final Process running;
        try {
            running = process = new ProcessBuilder(("ffmpeg " + cmd.trim()).split(" +")).redirectErrorStream(true).start();
        } catch (IOException e) {
            finish(mainHandler, handler, false, String.valueOf(e.getMessage()));
            return;
        }
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean ok = false;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(running.getInputStream()))) {
                running.getOutputStream().close(); // nothing is typed in: a question ffmpeg asks gets "no"
                for (String line; (line = reader.readLine()) != null; ) {
                    output.append(line).append('\n');
                    String progress = line;
                    mainHandler.post(() -> handler.onProgress(progress));
                }
                ok = running.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                output.append(e.getMessage());
            }
            finish(mainHandler, handler, ok, output.toString());
        }).start();
    }

    private static void finish(Handler mainHandler, ExecuteBinaryResponseHandler handler, boolean ok, String output) {
        mainHandler.post(() -> {
            if (ok) {
                handler.onSuccess(output);
            } else {
                handler.onFailure(output);
            }
            handler.onFinish();
        });
    }

    public boolean isFFmpegCommandRunning() {
        Process p = process;
        return p != null && p.isAlive();
    }

    public void killRunningProcesses() {
        Process p = process;
        if (p != null) {
            p.destroy();
        }
    }
}
