/*
 * Builds the ZPL command text for several label layouts from a LabelData, a QR payload and page
 * margins: portrait and landscape tested labels, not-tested labels, and a compact label. Most
 * builders encode the payload as a ^BQN barcode and size it with qrConfigFor. Two builders instead
 * render the payload to a bitmap, convert it with ZplConverter into an R:qr.GRF download, and put
 * that download before the label that recalls it with ^XGqr. The tested builders put the caller's
 * testedMode or untestedMode text in front of the document, chosen by PASS status. When
 * isService4Test is set, they mutate the caller's LabelData and rewrite the payload before it is
 * encoded.
 */
package app.label;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import app.util.LogTag;
import app.zpl.ZplConverter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * Builds the ZPL documents (^XA ... ^XZ) for the label layouts sent to the label printer.
 */
public abstract class ZplLabelBuilder {

    /**
     * Log tag used by the bitmap-QR builders when conversion fails.
     */
    public static final String TAG = "APAT>" + ZplLabelBuilder.class.getSimpleName();

    /**
     * Base names and extension combine into file names such as "danger" + ".png" = "danger.png".
     */
    public static String dangerImage = "danger";
    public static String customLogo = "custlogo";
    public static String imageExtension = ".png";
    public static String testStandard = "TESTED TO EN 50699";

    /**
     * When true, qrConfigFor logs the payload length through LogTag.
     */
    public static boolean debug = false;

    /** Holder for QR code parameters derived from data length. */
    public static class QrConfig {
        /**
         * Written as the third ^BQN parameter, which ZPL reads as the magnification factor.
         */
        public int version;
        /**
         * One-letter error-correction code written as the first character of the ^FD data,
         * followed by "A," for automatic input mode.
         */
        public String errorLevel;
    }

    /** Determines QR version and error level based on payload length. */
    public static QrConfig qrConfigFor(String qrPayload) {
        // A null payload throws here on length(), so callers must pass a non-null string.
        QrConfig cfg = new QrConfig();
        int len = qrPayload.length();
        if (debug) {
            Log.d(LogTag.getLogTag(), "QR length: " + len);
        }
        // Each test below has a smaller threshold than the one before it, so the last matching
        // test wins. The result is 3/L at 350 or more, 3/M for 250-349, 3/Q for 200-249, 4/L for
        // 150-199, 4/M for 100-149 and 5/M under 100. For example, length 120 passes the first
        // four tests and fails the last, giving 4/M.
        cfg.version = 3;
        cfg.errorLevel = "L";

        if (len < 350) {
            cfg.version = 3;
            cfg.errorLevel = "M";
        }
        if (len < 250) {
            cfg.version = 3;
            cfg.errorLevel = "Q";
        }
        if (len < 200) {
            cfg.version = 4;
            cfg.errorLevel = "L";
        }
        if (len < 150) {
            cfg.version = 4;
            cfg.errorLevel = "M";
        }
        if (len < 100) {
            cfg.version = 5;
            cfg.errorLevel = "M";
        }
        return cfg;
    }

    /** Builds a portrait ZPL label with full test results, PASS/FAIL status, and custom logo or danger image. */
    public static String buildFullLabel(LabelData data, String qrCode, int marginLeft, int marginTop,
                                        String testedMode, String untestedMode, boolean isService4Test,
                                        String printDarkness, LabelTableSettings labels) {
        // Holds the testedMode or untestedMode text, which is returned in front of the ZPL
        // document; the label itself goes into labelSb.
        StringBuilder otherLabels = new StringBuilder();

        StringBuilder labelSb = new StringBuilder();
        labelSb.append("^XA\r\n");                  // Start of ZPL

        // ^POI turns the whole image 180 degrees, so the field coordinates below are laid out for
        // an upside-down feed.
        labelSb.append("^POI\r\n");                      // Invert to 180 deg rotation
        labelSb.append("^MTT\r\n");                      // Thermal Transfer mode
        labelSb.append("^MNY\r\n");                      // Non-continuous media
        labelSb.append("^PW340\r\n");                    // Label width

        // printDarkness must be non-null. "0" leaves out ^MD, so the printer keeps its current
        // darkness.
        if (!printDarkness.equals("0"))
            labelSb.append("^MD").append(printDarkness).append("\r\n");      // Darkness adjustment

        // The left home is shifted by 8 dots. With marginLeft 12 and marginTop 5 this writes
        // ^LH20,5.
        labelSb.append("^LH").append(marginLeft + 8).append(",").append(marginTop).append("\r\n");
        labelSb.append("^LL780\r\n");           // Label height

        // Caption text comes from LabelTableSettings. buildTestedLabel writes fixed English text
        // at the same positions.
        labelSb.append("^FO0,400^ADN,18,10^FD ").append(labels.getCableHereLabel()).append(" ^FS\r\n");

        // RCD Status
        String rcdStatus = RcdFormatter.formatRcdResult(qrCode);
        // The RCD line is written only when the formatter returns a non-empty string, and it must
        // not return null.
        if (rcdStatus.length() > 0) {
            labelSb.append("^FO15,420^A0N,22,30^FD").append(rcdStatus).append("^FS\r\n");
        }

        // Box 25 dots high at y 437 that frames the standard caption drawn 4 dots lower.
        labelSb.append("^FO10,437^GB310,25,2^FS\r\n");
        labelSb.append("^FO15,441^A0N,23,30^FD").append(labels.getStandardUsedLabel()).append("^FS\r\n");

        // Date captions sit on the top row, with values 16 dots below. The retest column starts at
        // x 160/170, just past the 150-wide divider box.
        labelSb.append("^FO20,468^ADN,18,10^FD" + labels.getDateLabel() + "^FS\r\n");
        labelSb.append("^FO15,484^ADN,18,10").append(String.format("^FD%s^FS\r\n", data.getTestDate()));
        labelSb.append("^FO170,468^ADN,18,10^FD" + labels.getRetestDateLabel() + "^FS\r\n");
        labelSb.append("^FO160,484^ADN,18,10").append(String.format("^FD%s^FS\r\n", data.getExpiryDate()));

        labelSb.append("^FO20,508^ADN,18,10^FD" + labels.getUserLabel() + "^FS\r\n");
        labelSb.append("^FO100,508^ADN,18,10").append(String.format("^FD%s^FS\r\n", data.getSerial()));

        labelSb.append("^FO20,532^A0N,23,30^FD" + labels.getStatusLabel() + "^FS\r\n");
        labelSb.append("^FO200,532^ADN,18,10").append(String.format("^FD%s^FS\r\n", data.getStatusText()));

        // Field boxes
        labelSb.append("^FO10,462^GB150,40,2^FS\r\n");
        // The 150-wide box at the same origin splits the 310-wide row into test-date and
        // retest-date cells.
        labelSb.append("^FO10,462^GB310,40,2^FS\r\n");
        labelSb.append("^FO10,502^GB310,52,2^FS\r\n");
        // A zero-height ^GB draws a horizontal rule of thickness 2 at y 526, between the user row
        // and the status row.
        labelSb.append("^FO10,526^GB300,0,2^FS\r\n");

        // incrementId changes the caller's LabelData before the operator field is written.
        // Every call with isService4Test true acts on that same object again.
        if (isService4Test) {
            data.incrementId();
        }

        // Written below the boxed table and above the QR code at y 577.
        labelSb.append(String.format("^FO10,560^ADN,18,10^FD%s^FS\r\n", data.getOperator()));

        if (isService4Test) {
            // The payload is rewritten before qrConfigFor, so the size and error level follow the
            // rewritten length, not the caller's.
            qrCode = LabelParseUtils.fixVersionField(qrCode);
        }

        // For example, a 180-character payload gives ^BQN,2,4^FDLA, followed by the payload.
        QrConfig qrConfig = qrConfigFor(qrCode);
        labelSb.append("^FO50,577").append("^BQN,2,").append(qrConfig.version).append("^FD")
                .append(qrConfig.errorLevel).append("A,");
        labelSb.append(qrCode).append("^FS\r\n");
        // The ^FO opened here is closed by the ^XG in the branch below, so whichever stored
        // graphic is chosen prints at 15,58.
        labelSb.append("^FO15,58");

        // The comparison ignores case. Any other status, including FAIL or an empty string, takes
        // the danger branch and prepends testedMode. A null status throws.
        if (data.getStatusText().equalsIgnoreCase("PASS")) {
            otherLabels.append(untestedMode);
            labelSb.append("^XGcustlogo,1,1^FS\r\n");
        } else {
            otherLabels.append(testedMode);
            labelSb.append("^XGdanger,1,1^FS\r\n");
        }

        labelSb.append("^XZ\r\n");                  // End of ZPL
        // Mode text first, then the full ^XA...^XZ document.
        otherLabels.append(labelSb);

        return otherLabels.toString();
    }

    /** Converts a bit matrix to a black and white bitmap. */
    public static Bitmap matrixToBitmap(BitMatrix bitMatrix) {
        // Each matrix module becomes one pixel, so the bitmap is exactly w by h. Any scaling must
        // already be in the matrix.
        int h = bitMatrix.getHeight();
        int w = bitMatrix.getWidth();
        // ARGB_8888 with only opaque black and white pixels. True bits are black.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** Builds a portrait NOT TESTED label with a ZPL-generated QR code. */
    public static String buildNotTestedLabel(LabelData data, String qrCode, int marginLeft, int marginTop) {

        // Takes no darkness or service flag and does not modify data. The output is only this one
        // document, with no mode prefix.
        StringBuilder sb = new StringBuilder();

        sb.append("^XA\r\n");                  // Start of ZPL
        // ^MMT tear-off mode, where this layout is printed upside down with ^POI like the tested
        // portrait label.
        sb.append("^MMT\r\n");                      // Tear-off print mode
        sb.append("^MNY\r\n");                      // Non-continuous media
        sb.append("^POI\r\n");                      // Invert to 180 deg rotation
        sb.append("^PW340\r\n");                    // Label width

        sb.append("^LH").append(marginLeft + 8).append(",").append(marginTop).append("\r\n");
        // 790 dots, 10 more than the tested portrait labels' 780.
        sb.append("^LL790\r\n");                    // Label height

        // Large heading box (word: NEW TO SERVICE)
        sb.append("^FO0,100^A0N,100,50").append("^FB344,2,0,C,0").append("^FDNEW TO SERVICE^FS");

        // ^FB200,2,0,C wraps the text into at most two centred lines within 200 dots, so the long
        // caption fits under the heading.
        sb.append("^FO60,300^A0N,23,30").append("^FB200,2,0,C,0").append("^FDNOT TESTED TO AS/NZS 3760^FS\r\n");

        // Heading box (word: CENTRE CABLE HERE)
        sb.append("^FO0,400^ADN,18,10^FD - - CENTRE CABLE HERE - - ^FS\r\n");

        // The standard caption's box starts 4 dots lower than in the tested portrait layout (437
        // instead of 433 there).
        sb.append("^FO10,433^GB310,25,2^FS\r\n");
        sb.append("^FO15,437^ADN,18,10^FDNOT TESTED TO AS/NZS 3760^FS");
        sb.append("^FO10,458^GB310,40,2^FS");
        sb.append("^FO15,462^ADN,18,10^FDSTART OF SERVICE:^FS\r\n");
        sb.append(String.format("^FO30,480^ADN,18,10^FD%s^FS\r\n", data.getTestDate()));
        sb.append("^FO10,498^GB310,45,2^FS");
        sb.append("^FO15,505^ADN,18,10^FDNEXT TEST DATE:^FS\r\n");
        sb.append(String.format("^FO30,523^ADN,18,10^FD%s^FS\r\n", data.getExpiryDate()));
        // The operator line sits at y 550, just above the QR code at y 578.
        sb.append(String.format("^FO10,550^ADN,18,10^FD%s^FS\r\n", data.getOperator()));

        // Same sizing rule as the other ^BQN labels: the version and error level depend only on
        // payload length.
        QrConfig qrConfig = qrConfigFor(qrCode);
        sb.append("^FO50,578").append("^BQN,2,").append(qrConfig.version).append("^FD")
                .append(qrConfig.errorLevel).append("A,");
        sb.append(qrCode).append("^FS\r\n");
        sb.append("^XZ\r\n");                  // End of ZPL

        return sb.toString();
    }

    /** Builds a landscape (800-wide) NOT TESTED label with a ZPL-generated QR code. */
    public static String buildNotTestedLabelWide(LabelData data, String qrCode, int marginLeft, int marginTop) {
        // Landscape layout: ^PON with an 800-dot width. Text uses R (rotated) fonts, so x moves
        // down the printed rows and y runs along each line.
        StringBuilder sb = new StringBuilder();

        sb.append("^XA\r\n");
        sb.append("^MMT\r\n");      // Tear-off print mode
        sb.append("^MNY\r\n");      // Non-continuous media
        sb.append("^PON\r\n");      // Normal print orientation
        sb.append("^PW800\r\n");
        // Label home
        sb.append("^LH").append(marginLeft).append(",").append(marginTop).append("\r\n");

        sb.append("^LL400\r\n");

        // Large heading box (word: NEW TO SERVICE)
        sb.append("^FO500,45^A0R,100,50").append("^FB320,2,0,C,0").append("^FDNEW TO SERVICE^FS");

        // The ^FB block is 200 dots, so the caption wraps to at most two centred lines under the
        // heading.
        sb.append("^FO450,105^A0R,23,30").append("^FB200,2,0,C,0").append("^FDNOT TESTED TO AS/NZS 3760^FS\r\n");

        // Heading box (word: CENTRE CABLE HERE)
        sb.append("^FO388,45^ADR,18,10^FD - - CENTRE CABLE HERE - - ^FS\r\n");

        // In this rotated layout ^GB width and height are swapped compared with the portrait
        // boxes: each box is narrow in x and 310 long in y.
        sb.append("^FO340,55^GB28,310,3^FS\r\n");
        sb.append("^FO345,60^ADR,18,10").append("^FDNOT TESTED TO AS/NZS 3760").append("^FS\r\n");
        // The start and next-date boxes are each 45 dots in x and meet exactly at x 295.
        sb.append("^FO295,55^GB45,310,2^FS");
        sb.append("^FO315,60^ADR,18,10").append("^FDSTART OF SERVICE:^FS\r\n");
        sb.append(String.format("^FO295,75^ADR,18,10^FD%s^FS\r\n", data.getTestDate()));

        sb.append("^FO250,55^GB45,310,2^FS");
        sb.append("^FO270,60^ADR,18,10").append("^FDNEXT TEST DATE:^FS\r\n");
        sb.append(String.format("^FO250,75^ADR,18,10^FD%s^FS\r\n", data.getExpiryDate()));

        // The operator line sits below the boxes (x 225) and above the QR code at x 30.
        sb.append(String.format("^FO225,55^ADR,18,10^FD%s^FS\r\n", data.getOperator()));

        QrConfig qrConfig = qrConfigFor(qrCode);
        // The barcode keeps N orientation at 30,55, while the text fields use R fonts.
        sb.append("^FO30,55").append("^BQN,2,").append(qrConfig.version).append("^FD")
                .append(qrConfig.errorLevel).append("A,");
        sb.append(qrCode).append("^FS\r\n");                   // QR CODE

        sb.append("^XZ\r\n");                  // End of ZPL

        return sb.toString();
    }

    /** Builds a landscape NOT TESTED label with the QR code rendered as a stored bitmap image. */
    public static String buildNotTestedQrLabel(LabelData data, String qrCode, int marginLeft, int marginTop) {

        // sb receives the converted QR image data and then the label from tlrzsb, so the stored
        // graphic comes before the label that recalls it.
        StringBuilder sb = new StringBuilder();
        StringBuilder tlrzsb = new StringBuilder();

        tlrzsb.append("^XA\r\n");
        tlrzsb.append("^MMT\r\n");      // Tear-off print mode
        // No ^MNY, ^PON or ^MD here; the printer keeps its current media, orientation and darkness
        // settings.
        tlrzsb.append("^PW800\r\n");
        tlrzsb.append("^LH").append(marginLeft).append(",").append(marginTop).append("\r\n");   // Label home
        tlrzsb.append("^LL400\r\n");

        // Large heading box (word: NEW TO SERVICE)
        tlrzsb.append("^FO570,56^ADR,48,30");
        tlrzsb.append("^FDNEW TO^FS");

        tlrzsb.append("^FO530,44^ADR,48,30");
        tlrzsb.append("^FDSERVICE^FS");

        tlrzsb.append("^FO470,0^ADR,18,10^FB200,2,0,C,0^FDNOT TESTED TO AS/NZS 3760^FS\r\n");

        // Heading box (word: CENTRE CABLE HERE)
        tlrzsb.append("^FO400,0^ADR,18,10^FD - - CENTRE CABLE HERE - - ^FS\r\n");

        tlrzsb.append("^FO355,10^GB25,310,2^FS\r\n");
        tlrzsb.append("^FO355,15^ADR,18,10");
        tlrzsb.append("^FDNOT TESTED TO AS/NZS 3760").append("^FS\r\n");

        tlrzsb.append("^FO315,10^GB45,310,2^FS");
        tlrzsb.append("^FO335,15^ADR,18,10").append("^FDSTART OF SERVICE:^FS\r\n");
        tlrzsb.append(String.format("^FO315,30^ADR,18,10^FD%s^FS\r\n", data.getTestDate()));

        tlrzsb.append("^FO275,10^GB45,310,2^FS");
        tlrzsb.append("^FO295,15^ADR,18,10");
        tlrzsb.append("^FDNEXT TEST DATE:^FS\r\n");
        tlrzsb.append(String.format("^FO275,30^ADR,18,10^FD%s^FS\r\n", data.getExpiryDate()));

        tlrzsb.append(String.format("^FO245,10^ADR,18,10^FD%s^FS\r\n", data.getOperator()));

        // Create ZPL QRCODE image
        Bitmap bMap = QrCodeRenderer.renderQr(qrCode, 220, ErrorCorrectionLevel.M);

        // The QR is rendered at size 220 with error level M and stored as R:qr.GRF, the graphic
        // the ^XGqr below recalls.
        ZplConverter converter = new ZplConverter();
        String imageData = null;
        try {
            // Any exception during conversion is logged, and the method returns null instead of a
            // partial label, so callers must check for null.
            imageData = converter.renderToZpl(0, 0, bMap, null, "R:qr.GRF");
        } catch (Exception ex) {
            Log.e(TAG, "Error coverting qr!", ex);
            return null;
        }

        // ^XGqr recalls the graphic stored under the name qr from the R: download prepended below.
        tlrzsb.append("^FO25,10^XGqr,1,1^FS");

        tlrzsb.append("^XZ\r\n");

        // The image download comes first, so the graphic is stored before the ^XGqr in the label
        // runs.
        sb.append(imageData).append(tlrzsb);

        return sb.toString();
    }

    /** Builds a portrait TESTED label with full results, PASS/FAIL status, and custom logo or danger image. */
    public static String buildTestedLabel(LabelData data, String qrCode, int marginLeft, int marginTop,
                                          String testedMode, String untestedMode, boolean isService4Test,
                                          String printDarkness) {

        // Same layout as buildFullLabel, but with fixed English captions instead of
        // LabelTableSettings text.
        StringBuilder sb = new StringBuilder();
        StringBuilder tlrzsb = new StringBuilder();

        tlrzsb.append("^XA\r\n");                  // Start of ZPL
        tlrzsb.append("^POI\r\n");                      // Invert to 180 deg rotation
        tlrzsb.append("^MTT\r\n");                      // Thermal Transfer mode
        tlrzsb.append("^MNY\r\n");                      // Non-continuous media
        tlrzsb.append("^PW340\r\n");                    // Label width

        // "0" means no ^MD command, so the printer's own darkness applies.
        if (!printDarkness.equals("0"))
            tlrzsb.append("^MD").append(printDarkness).append("\r\n");      // Darkness adjustment

        // Shifts the left home by 8 dots, the same as the other portrait builders.
        tlrzsb.append("^LH").append(marginLeft + 8).append(",").append(marginTop).append("\r\n");
        tlrzsb.append("^LL780\r\n");           // Label height

        // Heading box (word: CENTRE CABLE HERE)
        tlrzsb.append("^FO0,400^ADN,18,10^FD - - CENTRE CABLE HERE - - ^FS\r\n");

        // RCD Status
        String rcdStatus = RcdFormatter.formatRcdResult(qrCode);
        // The formatter result must not be null. The RCD line is written only when it is
        // non-empty.
        if (rcdStatus.length() > 0) {
            tlrzsb.append("^FO15,420^A0N,22,30^FD").append(rcdStatus).append("^FS\r\n");
        }

        tlrzsb.append("^FO10,437^GB310,25,2^FS\r\n");
        tlrzsb.append("^FO15,441^A0N,23,30^FDTESTED TO AS/NZS 3760^FS\r\n");

        tlrzsb.append("^FO20,468^ADN,18,10^FDTEST DATE:^FS\r\n");
        tlrzsb.append("^FO15,484^ADN,18,10").append(String.format("^FD%s^FS\r\n", data.getTestDate()));
        tlrzsb.append("^FO170,468^ADN,18,10^FDRETEST DATE:^FS\r\n");
        tlrzsb.append("^FO160,484^ADN,18,10").append(String.format("^FD%s^FS\r\n", data.getExpiryDate()));

        tlrzsb.append("^FO20,508^ADN,18,10^FDUSER:^FS\r\n");
        tlrzsb.append("^FO100,508^ADN,18,10").append(String.format("^FD%s^FS\r\n", data.getSerial()));

        tlrzsb.append("^FO20,532^A0N,23,30^FDTEST STATUS:^FS\r\n");
        tlrzsb.append("^FO200,532^ADN,18,10").append(String.format("^FD%s^FS\r\n",
                data.getStatusText()));

        // Field boxes
        tlrzsb.append("^FO10,462^GB150,40,2^FS\r\n");
        tlrzsb.append("^FO10,462^GB310,40,2^FS\r\n");
        tlrzsb.append("^FO10,502^GB310,52,2^FS\r\n");
        // A zero-height box is drawn as a rule between the user row and the status row.
        tlrzsb.append("^FO10,526^GB300,0,2^FS\r\n");

        // Mutates the caller's LabelData before the operator is read, so repeated calls with the
        // flag set act on it again.
        if (isService4Test) {
            data.incrementId();
        }

        tlrzsb.append(String.format("^FO10,560^ADN,18,10^FD%s^FS\r\n", data.getOperator()));

        // Rewriting before qrConfigFor means the barcode size follows the rewritten payload
        // length.
        if (isService4Test) {
            qrCode = LabelParseUtils.fixVersionField(qrCode);
        }

        QrConfig qrConfig = qrConfigFor(qrCode);
        tlrzsb.append("^FO50,577").append("^BQN,2,").append(qrConfig.version).append("^FD")
                .append(qrConfig.errorLevel).append("A,");
        tlrzsb.append(qrCode).append("^FS\r\n");
        // This position is completed by the ^XG chosen below, placing the logo or danger graphic
        // at 15,58.
        tlrzsb.append("^FO15,58");

        // Case-insensitive PASS selects untestedMode and custlogo. Every other status, including
        // null-safe-looking empty text, selects testedMode and danger; a null status throws.
        if (data.getStatusText().equalsIgnoreCase("PASS")) {
            sb.append(untestedMode);
            tlrzsb.append("^XGcustlogo,1,1^FS\r\n");
        } else {
            sb.append(testedMode);
            tlrzsb.append("^XGdanger,1,1^FS\r\n");
        }

        tlrzsb.append("^XZ\r\n");                  // End of ZPL
        // The returned text is the mode string followed by the ^XA...^XZ document.
        sb.append(tlrzsb);

        return sb.toString();
    }

    /** Builds a landscape TESTED label with full results, rotated text fields, and custom logo or danger image. */
    public static String buildTestedLabelRotated(LabelData data, String qrCode, int marginLeft, int marginTop,
                                                 String testedMode, String untestedMode, boolean isService4Test,
                                                 String printDarkness) {

        // Landscape version of the tested label. It uses rotated R fonts and the same mode-prefix
        // and service-flag handling as the portrait builders.
        StringBuilder sb = new StringBuilder();
        StringBuilder tlrzsb = new StringBuilder();
        tlrzsb.append("^XA\r\n");                  // Start of ZPL
        tlrzsb.append("^PON\r\n");                      // Normal print orientation
        tlrzsb.append("^MMT\r\n");                      // Tear-off print mode
        tlrzsb.append("^MNY\r\n");                      // Non-continuous media
        tlrzsb.append("^PW800\r\n");                    // Label width

        if (!printDarkness.equals("0"))
            tlrzsb.append("^MD").append(printDarkness).append("\r\n");      // Darkness adjustment

        // Here the top margin, not the left, gets an offset: marginTop 5 gives ^LH(marginLeft),19.
        tlrzsb.append("^LH").append(marginLeft).append(",").append(marginTop + 14).append("\r\n");
        tlrzsb.append("^LL400\r\n");           // Label height

        tlrzsb.append("^FO388,30^ADR,18,10^FD - - CENTRE CABLE HERE - - ^FS\r\n");

        // RCD Status
        String rcdStatus = RcdFormatter.formatRcdResult(qrCode);
        // Written only for a non-empty formatter result, rotated with A0R.
        if (rcdStatus.length() > 0) {
            tlrzsb.append("^FO360,45^A0R,20,30^FD").append(rcdStatus).append("^FS\r\n");
        }

        // Boxes are tall in y and narrow in x; the 310-long box spans the label's short side,
        // starting at y 40.
        tlrzsb.append("^FO334,40^GB25,310,2^FS\r\n");                   // Heading box
        tlrzsb.append("^FO332,45^A0R,22,30").append("^FDTESTED TO AS/NZS 3760^FS\r\n");

        tlrzsb.append("^FO312,50^ADR,18,10").append("^FDTEST DATE:^FS\r\n");
        tlrzsb.append("^FO295,45^ADR,18,10").append(String.format("^FD%s^FS\r\n", data.getTestDate()));

        tlrzsb.append("^FO312,192^ADR,18,10").append("^FDRETEST DATE:^FS\r\n");
        tlrzsb.append("^FO296,192^ADR,18,10").append(String.format("^FD%s^FS\r\n", data.getExpiryDate()));

        tlrzsb.append("^FO273,50^ADR,18,10").append("^FDUSER:^FS\r\n");
        tlrzsb.append("^FO273,130^ADR,18,10").append(String.format("^FD%s^FS\r\n", data.getSerial()));

        tlrzsb.append("^FO245,50^A0R,23,30").append("^FDTEST STATUS:^FS\r\n");
        tlrzsb.append("^FO245,235^A0R,23,30").append(String.format("^FD%s^FS\r\n", data.getStatusText()));

        // Field boxes
        tlrzsb.append("^FO295,40^GB40,150,2^FS\r\n");
        tlrzsb.append("^FO295,40^GB40,310,2^FS\r\n");
        tlrzsb.append("^FO245,40^GB52,310,2^FS\r\n");
        // A zero-width ^GB draws a rule along y at x 271, between the user and status rows.
        tlrzsb.append("^FO271,40^GB0,310,2^FS\r\n");

        // Changes the caller's LabelData before its operator value is written.
        if (isService4Test) {
            data.incrementId();
        }

        tlrzsb.append(String.format("^FO223,40^ADR,18,10^FD%s^FS\r\n", data.getOperator()));

        if (isService4Test) {
            qrCode = LabelParseUtils.fixVersionField(qrCode);
        }

        QrConfig qrConfig = qrConfigFor(qrCode);
        // The barcode at 25,60 keeps N orientation while the text uses R fonts.
        tlrzsb.append("^FO25,60").append("^BQN,2,").append(qrConfig.version).append("^FD")
                .append(qrConfig.errorLevel).append("A,");
        tlrzsb.append(qrCode).append("^FS\r\n");      // QR CODE

        // The logo or danger graphic chosen below prints at 440,45, above the cable-centring text.
        tlrzsb.append("^FO440,45");

        if (data.getStatusText().equalsIgnoreCase("PASS")) {
            sb.append(untestedMode);
            tlrzsb.append("^XGcustlogo,1,1^FS\r\n");
        } else {
            sb.append(testedMode);
            tlrzsb.append("^XGdanger,1,1^FS\r\n");
        }

        tlrzsb.append("^XZ\r\n");                  // End of ZPL
        sb.append(tlrzsb);

        return sb.toString();
    }

    /** Builds a landscape TESTED label with QR code rendered as a bitmap image. */
    public static String buildTestedLabelQrBitmap(LabelData data, String qrCode, int marginLeft, int marginTop,
                                                  String testedMode, String untestedMode, boolean isService4Test,
                                                  String printDarkness) {

        // Rotated tested label whose QR code is a stored bitmap instead of ^BQN. The bitmap is
        // made from the payload as it stands after any service rewrite.
        StringBuilder sb = new StringBuilder();
        StringBuilder tlrzsb = new StringBuilder();

        tlrzsb.append("^XA\r\n");
        tlrzsb.append("^MMT\r\n");      // Tear-off print mode
        tlrzsb.append("^PW800\r\n");    // Label width

        if (!printDarkness.equals("0"))
            tlrzsb.append("^MD").append(printDarkness).append("\r\n");      // Darkness adjustment
        tlrzsb.append("^LH").append(marginLeft).append(",").append(marginTop).append("\r\n");   // Label home
        tlrzsb.append("^LL400\r\n");

        tlrzsb.append("^FO400,0^ADR,18,10^FD - - CENTRE CABLE HERE - - ^FS\r\n");

        // RCD Status
        String rcdStatus = RcdFormatter.formatRcdResult(qrCode);
        if (rcdStatus.length() > 0) {
            // The ACR font is smaller than the ADR fonts of the other rotated label, so every
            // field is placed closer together.
            tlrzsb.append("^FO375,5^ACR,1,1^FD").append(rcdStatus).append("^FS\r\n");
        }

        tlrzsb.append("^FO352,0^GB25,310,2^FS\r\n");                   // Heading box
        tlrzsb.append("^FO350,5^ACR,1,1^FDTESTED TO AS/NZS 3760^FS\r\n");

        tlrzsb.append("^FO329,5^ACR,1,1^FDTEST DATE:^FS\r\n");
        tlrzsb.append("^FO313,5^ACR,1,1^FD").append(String.format("%s^FS\r\n", data.getTestDate()));

        tlrzsb.append("^FO329,152^ACR,1,1^FDRETEST DATE:^FS\r\n");
        // This value uses the AAR font, not ACR like the neighbouring fields.
        tlrzsb.append("^FO314,152^AAR,18,10^FD").append(String.format("%s^FS\r\n", data.getExpiryDate()));

        tlrzsb.append("^FO293,10^ACR,1,1^FDUSER:^FS\r\n");
        tlrzsb.append("^FO293,90^ACR,1,1^FD").append(String.format("%s^FS\r\n", data.getSerial()));

        tlrzsb.append("^FO272,10^ACR,1,1^FDTEST STATUS:^FS\r\n");
        tlrzsb.append("^FO272,190^ACR,1,1^FD").append(String.format("%s^FS\r\n", data.getStatusText()));

        // Field boxes
        tlrzsb.append("^FO315,0^GB40,150,2^FS\r\n");
        tlrzsb.append("^FO315,0^GB40,310,2^FS\r\n");
        tlrzsb.append("^FO273,0^GB45,310,2^FS\r\n");
        // A zero-width box draws the rule at x 294, between the user and status rows.
        tlrzsb.append("^FO294,0^GB0,310,2^FS\r\n");

        // Mutates the caller's LabelData before the operator line is written.
        if (isService4Test) {
            data.incrementId();
        }

        tlrzsb.append(String.format("^FO251,5^ACR,1,1^FD%s^FS\r\n", data.getOperator()));

        if (isService4Test) {
            // This must happen before rendering below, because the bitmap encodes whatever qrCode
            // holds at that point.
            qrCode = LabelParseUtils.fixVersionField(qrCode);
        }

        // Recall the stored QR image
        tlrzsb.append(new StringBuilder().append("^FO25,0^XGqr,1,1^FS"));

        // ^FWR sets rotated field orientation for the logo graphic at 500,10. ^FWN at the end
        // restores normal orientation before ^XZ.
        tlrzsb.append("^FWR^FO500,10");
        // PASS, ignoring case, prepends untestedMode and recalls custlogo. Any other status
        // prepends testedMode and recalls danger.
        if (data.getStatusText().equalsIgnoreCase("PASS")) {
            sb.append(untestedMode);
            tlrzsb.append("^XGcustlogo,1,1^FS\r\n");
        } else {
            sb.append(testedMode);
            tlrzsb.append("^XGdanger,1,1^FS\r\n");
        }

        tlrzsb.append("^FWN^XZ\r\n");

        // <=========  RENDER QR CODE =========>
        Bitmap bMap = QrCodeRenderer.renderQr(qrCode, 230, ErrorCorrectionLevel.L);

        // Size 230 with level L here, compared with 220 and M in the not-tested bitmap label. The
        // image is stored as R:qr.GRF.
        ZplConverter converter = new ZplConverter();
        String imageData = null;
        try {
            // A conversion failure is logged and null is returned, even though the mode text has
            // already been added to sb.
            imageData = converter.renderToZpl(0, 0, bMap, null, "R:qr.GRF");
        } catch (Exception ex) {
            Log.e(TAG, "Error coverting qr!", ex);
            return null;
        }
        // The final order is mode text, then the QR image download, then the label that recalls it
        // with ^XGqr.
        sb.append(imageData).append(tlrzsb);

        return sb.toString();
    }


    /** Builds a compact label with six text fields and a QR code. */
    public static String buildCompactLabel(LabelData data, String qrCode, int marginLeft, int marginTop, String printDarkness) {
        // Takes no mode strings or service flag. It writes no ^LL, ^MNY or ^PO, so the printer's
        // current length, media and orientation apply.
        StringBuilder labelString = new StringBuilder();
        labelString.append("^XA\r\n");                      // Start of ZPL
        labelString.append("^MMT\r\n");                      // Tear-off print mode

        // 384 dots, wider than the 340 of the portrait layouts.
        labelString.append("^PW384\r\n");                    // Label width

        if (!printDarkness.equals("0"))
            labelString.append("^MD").append(printDarkness).append("\r\n");      // Darkness adjustment

        labelString.append("^LH").append(marginLeft).append(",").append(marginTop).append("\r\n");    // Label Home

        // Six rotated text lines step down x by 20 from 360 to 260, all starting at y 20. Values
        // are concatenated directly, so a null field prints as "null".
        labelString.append("^FO360,20^ADR,18,10^FD" + data.getCode() + "^FS\r\n");
        labelString.append("^FO340,20^ADR,18,10^FD" + data.getOperator() + "^FS\r\n");
        labelString.append("^FO320,20^ADR,18,10^FD" + data.getModel() + "^FS\r\n");
        labelString.append("^FO300,20^ADR,18,10^FD" + data.getTestDate() + "^FS\r\n");
        labelString.append("^FO280,20^ADR,18,10^FD" + data.getSerial() + "^FS\r\n");
        labelString.append("^FO260,20^ADR,18,10^FD" + data.getStatusText() + "^FS\r\n");

        // QR code
        labelString.append("^FO40,10\r\n");
        // Same length-based sizing as the other ^BQN labels. The ^FO40,10 set above positions this
        // barcode.
        QrConfig qrConfig = qrConfigFor(qrCode.toString());
        labelString.append("^BQ" + "N,2,").append(qrConfig.version).append("^FD").append(qrConfig.errorLevel).append("A,");

        labelString.append(qrCode).append("^FS\r\n");

        labelString.append("^XZ\r\n");                  // End of ZPL

        return labelString.toString();

    }
}
