/*
 * Bundles a form part name, a file and its content type. The other param classes create these in
 * getBinaryParams to describe file uploads, and the values are set only through the constructor.
 */
package com.fennera.tsu.api.param;

import java.io.File;

import org.apache.http.entity.ContentType;

public class BinaryParam {

    private String mName;
    private File mFile;
    private ContentType mContentType;

    public BinaryParam(String name, File file, ContentType contentType) {
        mName = name;
        mFile = file;
        mContentType = contentType;
    }

    public String getName() {
        return mName;
    }

    public File getFile() {
        return mFile;
    }

    public ContentType getContentType() {
        return mContentType;
    }
}
