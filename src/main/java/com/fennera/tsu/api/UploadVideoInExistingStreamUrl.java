/*
 * Builds the upload URL for an existing stream by placing the parameter's stream id in the path.
 * For example, stream 12 gives streams/12/upload_url?access_token=abc&, with the token pair added
 * through the factory's shared helpers.
 */
package com.fennera.tsu.api;

import com.fennera.tsu.api.param.UploadVideoInExistingStreamParam;

/**
 * Url for upload a video in a existing stream
 */
class UploadVideoInExistingStreamUrl extends TsuUrl<UploadVideoInExistingStreamParam> {

    final UrlFactory factory;

    UploadVideoInExistingStreamUrl(UrlFactory factory, String baseUrl) {
        super(baseUrl);
        this.factory = factory;
    }

    @Override
    public String plugParams(UploadVideoInExistingStreamParam p) {
        StringBuilder sb = new StringBuilder();
        sb.append(factory.addMapToUrl(mUrl + "streams/" + p.getStreamId() + "/upload_url", factory.generateConnectionVariableObjectWithHashMap()));
        return sb.toString();
    }
}
