// Stand-in for Google Play services' vision Frame (not served): one NV21 camera frame.
package com.google.android.gms.vision;

public class Frame {

    private final byte[] data;
    private final int width;
    private final int height;

    public Frame(byte[] nv21, int width, int height) {
        this.data = nv21;
        this.width = width;
        this.height = height;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
