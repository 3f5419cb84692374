package labels;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.ByteArrayOutputStream;

import si.melnerix.apat.PatApplication;

/**
 * Draws the EU label (QR code above six text lines) for the Able AP1310 and turns it into the
 * printer's bit image commands. The bytes are sent between ESC L and FF, so they are printed as
 * one job.
 */
public class EuLabelRenderer {

    /**
     * Dots across the print head (48 mm at 8 dots/mm).
     */
    public static final int LABEL_WIDTH = 384;
    public static final int MARGIN = 8;
    public static final int TEXT_SIZE = 26;
    public static final int LINE_HEIGHT = 32;
    public static final String FONT_ASSET = "DejaVuSansCondensed-Bold_labels.ttf";

    /**
     * ESC * mode 33: 24-dot double density, three bytes per column, top dot in bit 7.
     */
    public static final int BAND_HEIGHT = 24;

    public byte[] bytes;

    /**
     * The QR code is centred at the top; a null QR leaves that space out. Each line is cut at
     * the right edge of the label.
     */
    public Bitmap compose(Bitmap qr, String code, String operator, String model, String testDate, String serial, String status) {
        String[] lines = new String[]{code, operator, model, testDate, serial, status};
        int qrHeight = qr == null ? 0 : qr.getHeight();
        int height = MARGIN + qrHeight + MARGIN + lines.length * LINE_HEIGHT + MARGIN;

        Bitmap label = Bitmap.createBitmap(LABEL_WIDTH, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(label);
        canvas.drawColor(Color.WHITE);
        if (qr != null) {
            canvas.drawBitmap(qr, (LABEL_WIDTH - qr.getWidth()) / 2f, MARGIN, null);
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_SIZE);
        paint.setTypeface(Typeface.createFromAsset(PatApplication.getContext().getAssets(), FONT_ASSET));

        float baseline = MARGIN + qrHeight + MARGIN;
        for (String line : lines) {
            baseline += LINE_HEIGHT;
            canvas.drawText(line == null ? "" : line, MARGIN, baseline - (LINE_HEIGHT - TEXT_SIZE), paint);
        }
        return label;
    }

    /**
     * Pixels darker than mid grey (and not transparent) print. The image goes out in bands of 24
     * rows: line spacing is set to 24 dots, each band is one ESC * 33 command and a line feed,
     * and the default spacing is restored at the end.
     */
    public void convert(Bitmap label) throws Exception {
        int width = Math.min(label.getWidth(), LABEL_WIDTH);
        int height = label.getHeight();
        int[] pixels = new int[label.getWidth() * height];
        label.getPixels(pixels, 0, label.getWidth(), 0, 0, label.getWidth(), height);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1B, 0x33, (byte) BAND_HEIGHT});
        for (int top = 0; top < height; top += BAND_HEIGHT) {
            out.write(new byte[]{0x1B, 0x2A, 33, (byte) (width & 0xFF), (byte) ((width >> 8) & 0xFF)});
            for (int x = 0; x < width; x++) {
                for (int k = 0; k < BAND_HEIGHT / 8; k++) {
                    int value = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int y = top + k * 8 + bit;
                        if (y < height && isBlack(pixels[y * label.getWidth() + x])) {
                            value |= 0x80 >> bit;
                        }
                    }
                    out.write(value);
                }
            }
            out.write(0x0A);
        }
        out.write(new byte[]{0x1B, 0x32});
        bytes = out.toByteArray();
    }

    /**
     * The commands made by the last convert, or null before the first.
     */
    public byte[] getBytes() {
        return bytes;
    }

    public static boolean isBlack(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return luminance < 128;
    }
}
