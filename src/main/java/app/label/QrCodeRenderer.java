package app.label;

import android.graphics.Bitmap;

import ja.f_2;

import java.util.HashMap;
import java.util.Map;

import z8.g_2;
import z8.v_2;

/**
 * Utility function to render bitmap QR code.
 */
public abstract class QrCodeRenderer {

    /**
     * Same as renderQrWithMargin with a one-module margin.
     */
    public static Bitmap renderQr(String qrContent, int qrSize, f_2 correctionLevel) {
        return renderQrWithMargin(qrContent,qrSize,correctionLevel,1);
    }

    /**
     * Returns null when encoding throws v_2, so callers must handle a missing bitmap. qrSize is
     * used for both width and height.
     */
    public static Bitmap renderQrWithMargin(String qrContent, int qrSize, f_2 correctionLevel, int margin) {
        ia.b_2 barcodeWriter = new ia.b_2();
        Map<g_2, Object> hintMap = new HashMap<g_2, Object>();
        hintMap.put(g_2.ERROR_CORRECTION, correctionLevel);
        hintMap.put(g_2.MARGIN,margin);
        try {
            return ZplLabelBuilder.matrixToBitmap(barcodeWriter.a(qrContent, z8.a_2.QR_CODE, qrSize, qrSize, hintMap));
        } catch (v_2 we) {
            we.printStackTrace();
        }
        return null;
    }
}
