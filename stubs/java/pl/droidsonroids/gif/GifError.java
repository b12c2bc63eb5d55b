/*
 * Stand-in for android-gif-drawable's GifError: whether a GifDrawable could be decoded.
 */
package pl.droidsonroids.gif;

public enum GifError {
    NO_ERROR,
    /**
     * Covers every decode failure, which the library splits into many codes.
     */
    DECODE_ERROR
}
