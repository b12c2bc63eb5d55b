/*
 * Stand-in for the Aviary photo editor's MegaPixels (output size choices). The FeatherActivity
 * stand-in returns the image as it is, so the size is not read.
 */
package com.aviary.android.feather.headless.utils;

public enum MegaPixels {
    Mp4
}
