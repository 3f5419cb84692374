package app.label;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility function to render bitmap QR code.
 */
public abstract class QrCodeRenderer {

    /**
     * Same as render with a one-module margin.
     */
    public static Bitmap renderQr(String qrContent, int qrSize, ErrorCorrectionLevel correctionLevel) {
        return render(qrContent,qrSize,correctionLevel,1);
    }

    /**
     * Returns null when encoding throws WriterException, so callers must handle a missing bitmap. qrSize is
     * used for both width and height.
     */
    public static Bitmap render(String qrContent, int qrSize, ErrorCorrectionLevel correctionLevel, int margin) {
        QRCodeWriter barcodeWriter = new QRCodeWriter();
        Map<EncodeHintType, Object> hintMap = new HashMap<EncodeHintType, Object>();
        hintMap.put(EncodeHintType.ERROR_CORRECTION, correctionLevel);
        hintMap.put(EncodeHintType.MARGIN,margin);
        try {
            return ZplLabelBuilder.matrixToBitmap(barcodeWriter.encode(qrContent, BarcodeFormat.QR_CODE, qrSize, qrSize, hintMap));
        } catch (WriterException we) {
            we.printStackTrace();
        }
        return null;
    }
}
