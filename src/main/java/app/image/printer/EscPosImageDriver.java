/*
 * Sends a bitmap to an output writer as a framed, run-length encoded image. print scales the
 * bitmap, and encodeBitmap turns it into raw bytes through BitmapWriter. wrapRaster then encodes
 * those bytes row by row and puts the fixed-layout header from buildHeader in front. print
 * surrounds that block with its uppercase hex form, the encoded name, the length and the checksum,
 * each ended by CRLF, and hands everything to the writer in a single write. bytesPerRow sets the
 * row stride that both the header and the encoder use.
 */
package app.image.printer;

import android.graphics.Bitmap;

import command.DrivePath;
import command.PathParser;

import driver.DriverException;

import encoding.BitmapWriter;
import encoding.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import output.OutputWriter;
import output.WriteException;

public class EscPosImageDriver extends BaseImageDriver {
    public OutputWriter writer;

    public EscPosImageDriver(OutputWriter writer) {
        this.writer = writer;
    }

    public static String formatName(String path) throws DriverException {
        DrivePath dp = PathParser.parse(path);
        return dp.getPath() + "";
    }
    /**
     * One bit per pixel, rounded up to whole bytes; for example, width 10 gives (10+7)/8 = 2.
     */
    public static int bytesPerRow(int w) {
        return (w+7)/8;
    }

    @Override
    public void print(String path, Bitmap src, int targetWidth, int targetHeight) throws WriteException, DriverException {
        try {
            src = scaleBitmap(targetWidth, targetHeight, src);
            byte[] data = encodeBitmap(targetWidth, targetHeight, src);
            String hexData = HexUtils.toHex(data).toUpperCase();
            String name  = HexUtils.encodeText(formatName(path));
            String size = HexUtils.padLeft(8, "0", Integer.toHexString(data.length).toUpperCase());
            String checksum = HexUtils.toChecksum(data).toUpperCase();

            byte[] input = "\r\n".getBytes();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            buffer.write("".getBytes(), 0, 12);
            buffer.write(input, 0, input.length);
            buffer.write(hexData.getBytes(), 0, hexData.length());
            buffer.write(input, 0, input.length);
            buffer.write(name.getBytes(), 0, name.length());
            buffer.write(input, 0, input.length);
            buffer.write(size.getBytes(), 0, size.length());
            buffer.write(input, 0, input.length);
            buffer.write(checksum.getBytes(), 0, checksum.length());
            buffer.write(input, 0, input.length);
            buffer.write(data, 0, data.length);
            buffer.write(input, 0, input.length);
            writer.write(buffer.toByteArray());
            buffer.close();
        } catch (IOException e) {
            throw new WriteException(e.getMessage());
        }
    }

    public byte[] buildHeader(int w, int h) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(new byte[]{});
        buffer.write(new byte[]{});
        // The header stores the largest pixel indexes, width minus one and height minus one, each
        // with the low byte first.
        buffer.write(toLittleEndian16(w-1));
        buffer.write(toLittleEndian16(h-1));
        buffer.write(new byte[]{});
        for(int i=0;i<48;i++) {
            buffer.write(0);
        }
        buffer.write(0x0);
        buffer.write(0x1);
        int bpr = bytesPerRow(w);
        // The stride is rounded up to an even byte count to match the zero byte RunLengthEncoder
        // adds to odd rows; for example, width 20 gives 3 bytes, stored as 4.
        buffer.write(toLittleEndian16((char)(bpr+(bpr%2))));
        buffer.write(new byte[]{});
        for(int i=0;i<58;i++) {
            buffer.write(0);
        }
        return buffer.toByteArray();
    }

    public byte[] encodeBitmap(int targetWidth, int targetHeight, Bitmap bitmap) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        BitmapWriter.writeTo(bitmap, buffer);
        byte[] imageBody = wrapRaster(targetWidth, targetHeight, buffer.toByteArray());
        buffer.close();
        return imageBody;
    }

    public byte[] wrapRaster(int targetWidth, int targetHeight, byte[] bytes) throws IOException {
        RunLengthEncoder encoder = new RunLengthEncoder();
        // Rows are split by the stride computed from targetWidth, not from the bitmap's own width,
        // so the raw bytes must already be laid out for that width.
        bytes = encoder.encode(bytes, bytesPerRow(targetWidth));
        byte[] header = buildHeader(targetWidth, targetHeight);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(header);
        buffer.write(bytes);
        return buffer.toByteArray();
    }

    /**
     * Keeps the low 16 bits, least significant byte first; for example, 300 gives 0x2C and then
     * 0x01.
     */
    public byte[] toLittleEndian16(int num) {
        return new byte[] {(byte)num, (byte)((num >>> 8) & 0xFF)};
    }
}
