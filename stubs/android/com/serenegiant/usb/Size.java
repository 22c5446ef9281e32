package com.serenegiant.usb;

/**
 * Stand-in for the serenegiant UVCCamera library's preview size, which no registry serves.
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
