package com.fennera.tsu.gifcreator;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * A GIF drawable that plays its file over and over, whatever loop count the file itself asks for.
 */
public class InfiniteGifDrawable extends GifDrawable {

    public InfiniteGifDrawable(File file) throws IOException {
        super(file);
        // 0 loops means no end
        setLoopCount(0);
    }
}
