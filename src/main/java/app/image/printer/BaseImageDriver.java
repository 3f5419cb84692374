/*
 * Scales a bitmap for image drivers; if either requested dimension is zero or negative, the bitmap
 * is returned unchanged.
 */
package app.image.printer;

import android.graphics.Bitmap;

import driver.ImageDriver;

public abstract class BaseImageDriver implements ImageDriver {

    public BaseImageDriver() {
    }

    public Bitmap scaleBitmap(int width, int height, Bitmap src) {
        if (width > 0 && height > 0) {
            src = Bitmap.createScaledBitmap(src, width, height, true);
        }
        return src;
    }
}
