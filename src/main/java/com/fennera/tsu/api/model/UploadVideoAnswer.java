/*
 * message has a setter only, so uploadUrl is the one value that can be read back.
 */
package com.fennera.tsu.api.model;

/**
 * Where to send a video file (PUT of the raw bytes), as the server answered.
 */
public class UploadVideoAnswer {

    private String uploadUrl;
    private String message;

    public String getUploadUrl() { return uploadUrl; }
    public void setUploadUrl(String uploadUrl) { this.uploadUrl = uploadUrl; }

    public void setMessage(String message) { this.message = message; }
}
