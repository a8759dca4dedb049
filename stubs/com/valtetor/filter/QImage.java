/*
 * Stand-in for the image type of the valtetor GL filter library (native code that is not
 * available): an ARGB pixel buffer.
 */
package com.valtetor.filter;

public class QImage {
    public int width;
    public int height;
    public int[] pixels;
}
