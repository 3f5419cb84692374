/*
 * Writes a bitmap to the output writer as a command followed by the bitmap bytes. print scales the
 * image and computes its packed size. It then builds a command holding the drive path, the total
 * byte count and the bytes per row. writeBitmap sends that command and streams the BitmapWriter
 * output through the same writer.
 */
package app.image.printer;

import android.graphics.Bitmap;

import command.CommandBuilder;
import command.DrivePath;
import command.PathParser;

import driver.DriverException;

import encoding.BitmapWriter;
import encoding.WriterOutputStream;

import java.io.IOException;
import java.io.OutputStream;

import output.OutputWriter;
import output.WriteException;

public class FileImageDriver extends BaseImageDriver {
    public OutputWriter writer;

    public FileImageDriver(OutputWriter writer) {
        this.writer = writer;
    }

    /**
     * Rejects a drive longer than one character and joins the drive and the inner path with a
     * colon; for example, drive R and path LOGO give R:LOGO.
     */
    private static String toDrivePath(String path) throws DriverException {
        DrivePath dp = PathParser.parse(path);
        String drive = dp.getDrive();
        String innerPath = dp.getPath();

        if(drive == null || drive.length() == 0) {
            drive = "";
        } else if(drive.length() > 1) {
            throw new DriverException("Invalid drive specified : "+drive);
        }
        return drive+":"+innerPath+"";
    }

    @Override
    public void print(String path, Bitmap src, int targetWidth, int targetHeight) throws WriteException, DriverException {
        if(src == null) {
            throw new DriverException("Invalid image file.");
        }

        src = scaleBitmap(targetWidth, targetHeight, src);

        // The stride and size come from the scaled bitmap; for example, width 100 and height 50
        // give 13 bytes per row and 650 bytes.
        int bpr = (src.getWidth()+7)/8;
        int fileLen = bpr * src.getHeight();
        String cmd = CommandBuilder.build(""+ toDrivePath(path) +","+fileLen+","+bpr+",");
        writeBitmap(src, cmd);
    }

    public final void writeBitmap(Bitmap src, String cmd) throws WriteException {
        OutputStream out = null;

        try {
            writer.write(cmd.getBytes());
            out = new WriterOutputStream(writer);

            BitmapWriter.writeTo(src, out);
        } catch (Exception e) {
            throw new WriteException(e.getMessage());
        } finally {
            // The wrapper stream is closed even after a failure, and an error while closing is
            // dropped so it cannot replace the WriteException already thrown.
            if(out != null) {
                try {
                    out.close();
                } catch (IOException e) { }
            }
        }
    }

}
