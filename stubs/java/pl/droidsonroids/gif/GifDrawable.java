/*
 * Stand-in for android-gif-drawable's GifDrawable, whose native library loads only on a device. It
 * hands on to the framework's own GIF decoding (android.graphics.Movie) and plays the GIF over and
 * over, scaled to its bounds, or as many times as setLoopCount says and then holds its last frame.
 * A source that is not a GIF decodes to nothing: getError() then says so.
 */
package pl.droidsonroids.gif;

import android.content.ContentResolver;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable {

    private final Movie movie;
    private final long startTime = SystemClock.uptimeMillis();
    private int loopCount;

    public GifDrawable(File file) throws IOException {
        this(new FileInputStream(file));
    }

    public GifDrawable(ContentResolver resolver, Uri uri) throws IOException {
        this(resolver.openInputStream(uri));
    }

    public GifDrawable(byte[] bytes) throws IOException {
        this(new java.io.ByteArrayInputStream(bytes));
    }

    private GifDrawable(InputStream input) throws IOException {
        try {
            movie = Movie.decodeStream(new BufferedInputStream(input));
        } finally {
            input.close();
        }
    }

    /** How many times the GIF plays; 0 plays it over and over. */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public GifError getError() {
        return movie != null ? GifError.NO_ERROR : GifError.DECODE_ERROR;
    }

    /** Bytes of one ARGB frame. */
    public long getAllocationByteCount() {
        return movie == null ? 0 : 4L * movie.width() * movie.height();
    }

    @Override
    public int getIntrinsicWidth() {
        return movie == null ? -1 : movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie == null ? -1 : movie.height();
    }

    @Override
    public void draw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        int duration = movie.duration();
        long elapsed = SystemClock.uptimeMillis() - startTime;
        boolean playing = duration > 0 && (loopCount == 0 || elapsed < (long) loopCount * duration);
        movie.setTime(playing ? (int) (elapsed % duration) : duration);
        int save = canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        canvas.scale(getBounds().width() / (float) movie.width(), getBounds().height() / (float) movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restoreToCount(save);
        if (playing) {
            invalidateSelf();
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
