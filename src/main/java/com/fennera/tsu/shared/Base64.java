/*
 * Encodes bytes as Base64 by delegating to the platform's android.util.Base64 with NO_WRAP.
 */
package com.fennera.tsu.shared;

/**
 * Base64 text of a byte array: the standard alphabet with '=' padding and no line breaks.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
