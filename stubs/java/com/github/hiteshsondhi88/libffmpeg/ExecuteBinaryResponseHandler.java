/*
 * Stand-in for FFmpegAndroid's ExecuteBinaryResponseHandler: the progress and outcome of
 * FFmpeg.execute (each output line, then the whole output).
 */
package com.github.hiteshsondhi88.libffmpeg;

/**
 * An interface here, unlike the library's class.
 */
public interface ExecuteBinaryResponseHandler {

    void onStart();

    void onProgress(String message);

    void onFailure(String message);

    void onSuccess(String message);

    void onFinish();
}
