// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no package registry serves: a small
// working replacement with only the parts this app uses.
package com.zebra.sdk.graphics;

import android.graphics.Bitmap;

import com.zebra.sdk.comm.ConnectionException;

public interface GraphicsUtil {
    /**
     * Stores the image on the printer under deviceDriveAndFileName (e.g. "R:logo.GRF"). A width
     * or height of 0 or less keeps the image's own size.
     */
    void storeImage(String deviceDriveAndFileName, Bitmap image, int width, int height) throws ConnectionException;
}
