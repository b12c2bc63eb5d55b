/*
 * Stand-in for FFmpegAndroid's LoadBinaryResponseHandler: the outcome of FFmpeg.loadBinary.
 */
package com.github.hiteshsondhi88.libffmpeg;

/**
 * An interface here, unlike the library's class.
 */
public interface LoadBinaryResponseHandler {

    void onStart();

    void onFailure();

    void onSuccess();

    void onFinish();
}
