/*
 * Produces the posts/create URL with only the session token in the query. It goes through the
 * factory's shared helpers, and the result ends with a trailing '&'.
 */
package com.fennera.tsu.api;

import com.fennera.tsu.api.param.UploadNewVideoParam;

/**
 * Url for upload a video
 */
class UploadNewVideoUrl extends TsuUrl<UploadNewVideoParam> {

    final UrlFactory factory;

    UploadNewVideoUrl(UrlFactory factory, String baseUrl) {
        super(baseUrl);
        this.factory = factory;
    }

    @Override
    public String plugParams(UploadNewVideoParam p) {
        StringBuilder sb = new StringBuilder();
        sb.append(factory.addMapToUrl(mUrl + "posts/create", factory.generateConnectionVariableObjectWithHashMap()));
        return sb.toString();
    }
}
