/*
 * Stand-in for the serenegiant UVCCamera library's preview size, which no registry serves.
 */
package com.serenegiant.usb;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
