// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no package registry serves: a small
// working replacement with only the parts this app uses.
package com.zebra.sdk.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.nio.charset.StandardCharsets;

/**
 * Writes an image as a ZPL ~DG download graphic: one bit per pixel, 1 = black, rows padded to
 * whole bytes, the data as hexadecimal text.
 */
public class ZplGraphicsUtil implements GraphicsUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    private final Connection connection;

    public ZplGraphicsUtil(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void storeImage(String deviceDriveAndFileName, Bitmap image, int width, int height) throws ConnectionException {
        if (width > 0 && height > 0) {
            image = Bitmap.createScaledBitmap(image, width, height, true);
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int bytesPerRow = (w + 7) / 8;
        int total = bytesPerRow * h;
        StringBuilder sb = new StringBuilder(total * 2 + 64);
        sb.append("~DG").append(deviceDriveAndFileName).append(',')
                .append(total).append(',').append(bytesPerRow).append(',');
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            image.getPixels(row, 0, w, 0, y, w, 1);
            for (int b = 0; b < bytesPerRow; b++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = b * 8 + bit;
                    if (x < w && isBlack(row[x])) {
                        value |= 0x80 >> bit;
                    }
                }
                sb.append(HEX[value >> 4]).append(HEX[value & 0x0F]);
            }
        }
        sb.append("\r\n");
        connection.write(sb.toString().getBytes(StandardCharsets.US_ASCII));
    }

    /** Dark, not transparent pixels print. */
    private static boolean isBlack(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return luminance < 128;
    }
}
