/*
 * Converts an image file into ZPL text that stores it as a graphic on a Zebra printer. The file is
 * decoded into a bitmap and rendered through the Zebra SDK into a FakePrinterConnection instead of
 * a printer. The captured commands are then remapped byte by byte. convertFileToZpl can also write
 * the result to a .zpl file, and it returns null when decoding or rendering fails.
 */
package app.zpl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

public class ZplConverter {
    final static String LOG_TAG = "ConvertGraphics";

    public static String convertFileToZpl(String imgFilePath, String directory, String imgFileName, String errorText) {
        Bitmap bm = null;
        try {
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
            bm = BitmapFactory.decodeFile(imgFilePath, options2);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        if (bm != null){
            int imgHeight = bm.getHeight();
            int imgWidth = bm.getWidth();
            // Sizes up to 300 by 300 pixels are accepted; 301 in either dimension throws
            // IllegalArgumentException with the caller's text, outside the try so it reaches the
            // caller.
            if (!(imgWidth > 300 || imgHeight > 300)) {
                ZplConverter zebraConn = new ZplConverter();
                try {
                    // The graphic is stored under the printer name R:<imgFileName>.grf at origin
                    // 0,0.
                    String sZpl = zebraConn.renderToZpl(0, 0, bm, null, "R:" + imgFileName + ".grf");
                    if ((directory != null) && (directory.length() > 0)) {
                        // With directory /x and name logo, the output file is /x//logo.zpl.
                        File file = new File(directory + "//" + imgFileName + ".zpl");
                        FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
                        BufferedWriter bufWriter = new BufferedWriter(fileWriter);
                        bufWriter.write(sZpl);
                        bufWriter.close();
                    }
                    // Returned even when no directory was given; a write failure lands in the
                    // catch and gives null.
                    return sZpl;
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error converting graphics to ZPL form.e: " + e.getMessage());
                }
            } else {
                throw  new IllegalArgumentException(errorText);
            }
        } else {
            Log.e(LOG_TAG, "Error converting graphics to ZPL form.");
        }
            return null;
    }

    /**
     * Re-encodes the text as windows-1252 and maps bytes 16, 31 and 30 to 0x7E, 0x2C and 0x5E,
     * then decodes it back. For example, a byte of 30 becomes '^'.
     */
    public static String remapZplCharacters(String zpl) {
        String sRetZPL = zpl;

        byte zplAsByte[] = new byte[0];
        // If the encoding is unsupported the array stays empty and an empty string is returned.
        try {
            zplAsByte = sRetZPL.getBytes("windows-1252");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for(int i = 0; i < zplAsByte.length; i++){
            if (zplAsByte[i] == 16){
                zplAsByte[i] = 0x7E; //126
            } else if (zplAsByte[i] == 31){
                zplAsByte[i] = 0x2C; //44
            }
            else if (zplAsByte[i] == 30){
                zplAsByte[i] = 0x5E; //94
            }
        }
        return new String(zplAsByte, Charset.forName("windows-1252"));
    }

    public String renderToZpl(int x, int y, Bitmap bm, String name, String ptrName) throws ConnectionException, ZebraPrinterLanguageUnknownException
    {
        // A fresh fake connection per call means the output holds only this image's commands.
        FakePrinterConnection conn2 = new FakePrinterConnection();
        conn2.open();
        if (bm == null) throw new IllegalArgumentException("Image not found ");
        // storeImage writes its ZPL commands into conn2's buffer instead of a device.
        ZebraPrinterFactory.getInstance(PrinterLanguage.ZPL, conn2).getGraphicsUtil().storeImage(ptrName, bm, x, y);
        String test = remapZplCharacters(conn2.getContent());
        return test;
    }
}
