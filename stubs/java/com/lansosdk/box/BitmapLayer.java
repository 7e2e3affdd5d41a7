package com.lansosdk.box;

/** Stand-in for the video SDK's native picture layer (no registry serves it): GL part, draws nothing. */
public class BitmapLayer extends StubLayer {
    public boolean scaledValue;

    public BitmapLayer(android.graphics.Bitmap bitmap) {}
}
