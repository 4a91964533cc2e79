/*
 * Decodes image bytes through a native method; the zbar library loads when the class initializes.
 */
package com.selratix.weijian.zxing;

public class ZbarManager {

    static {
        System.loadLibrary("zbar");
    }

    public native String decode(byte[] data, int width, int height,
                                boolean isCrop, int x, int y, int cwidth, int cheight);

}
