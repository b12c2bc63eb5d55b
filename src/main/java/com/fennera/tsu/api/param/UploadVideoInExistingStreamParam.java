/*
 * Holds the id of an existing stream, kept as a String, for a request typed to UploadVideoAnswer;
 * the setter chains and toJson returns null.
 */
package com.fennera.tsu.api.param;

import com.fennera.tsu.api.model.UploadVideoAnswer;

public class UploadVideoInExistingStreamParam extends Param<UploadVideoAnswer> {

    private String streamId;

    public String getStreamId() {
        return streamId;
    }

    public UploadVideoInExistingStreamParam streamId(String streamId) {
        this.streamId = streamId;
        return this;
    }

    @Override
    public String toJson() {
        return null;
    }
}
