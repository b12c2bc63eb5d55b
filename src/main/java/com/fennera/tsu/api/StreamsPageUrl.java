/*
 * Builds the paged streams URL through the factory's shared helpers. The token pair always ends in
 * '&', so "page=N" can follow it directly, giving for example streams?access_token=abc&page=3.
 */
package com.fennera.tsu.api;

import com.fennera.tsu.api.param.PageParam;

class StreamsPageUrl extends TsuUrl<PageParam> {

    final UrlFactory factory;

    StreamsPageUrl(UrlFactory factory, String baseUrl) {
        super(baseUrl);
        this.factory = factory;
    }

    @Override
    public String plugParams(PageParam p) {
        StringBuilder sb = new StringBuilder();
        sb.append(factory.addMapToUrl(mUrl + "streams", factory.generateConnectionVariableObjectWithHashMap()));
        sb.append("page=").append(p.getPage());
        return sb.toString();
    }
}
