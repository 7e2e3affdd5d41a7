/*
 * Holds a watermark logo image with its center point and an integer position type, and serializes
 * it with Java object streams. Because the bitmap field is transient, the custom writeObject and
 * readObject hooks carry it as PNG bytes, written after the default fields and read back in the
 * same order.
 */
package com.lansosdk.videoeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LansongWatermarkEntity implements Serializable{

    private static final long serialVersionUID = -8484474963841406836L;
    /**
     * LogoBitmap; a Bitmap is not Serializable, so it travels as PNG bytes (writeObject).
     */
    private transient Bitmap logoBitmap;

    /**
     * logo的中心位置的x值
     */
    private float logoCenterX;

    /**
     * logo的中心位置的y值
     */
    private float logoCenterY;

    private int logoPositionType;
    
    public LansongWatermarkEntity(Bitmap logoBitmap, float logoCenterX, float logoCenterY, int logoPositionType) {
        super();
        this.logoBitmap = logoBitmap;
        this.logoCenterX = logoCenterX;
        this.logoCenterY = logoCenterY;
        this.logoPositionType = logoPositionType;
    }


    public Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    public void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    public float getLogoCenterX() {
        return logoCenterX;
    }

    public void setLogoCenterX(float logoCenterX) {
        this.logoCenterX = logoCenterX;
    }

    public float getLogoCenterY() {
        return logoCenterY;
    }

    public void setLogoCenterY(float logoCenterY) {
        this.logoCenterY = logoCenterY;
    }

    public int getLogoPositionType() {
        return logoPositionType;
    }

    public void setLogoPositionType(int logoPositionType) {
        this.logoPositionType = logoPositionType;
    }

    /**
     * Default fields go first, then one byte array; a null bitmap writes an empty array, so the
     * stream layout is always the same.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        if (logoBitmap != null) {
            // PNG is lossless, so Android ignores the quality value of 100 here.
            logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        out.writeObject(png.toByteArray());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Reads the array at the same stream position writeObject wrote it.
        byte[] png = (byte[]) in.readObject();
        // An empty array restores null; undecodable bytes also yield null from BitmapFactory.
        logoBitmap = png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }
  
    
   
}
