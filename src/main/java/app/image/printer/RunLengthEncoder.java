/*
 * Run-length encodes packed image rows. encode splits the input into rows of bpr bytes and pads
 * odd-length rows with one zero byte. Each row goes to encodeAll, which calls encodeNext
 * repeatedly until that row's cursor is empty. All encoded bytes collect in the one output stream,
 * so an instance serves a single encode call.
 */
package app.image.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RunLengthEncoder {
    public ByteArrayOutputStream output;

    public class ByteCursor {
        public byte[] data;
        public int position;

        public ByteCursor(byte[] data) {
            position = 0;
            this.data = data;
        }

        public final int remaining() {
            return this.data.length - position;
        }

        public static int countRemaining(ByteCursor cursor) {
            return cursor.remaining();
        }

        public byte nextByte() {
            return data[position++];
        }

        public final byte peek() {
            return data[position];
        }

        public static byte peekOf(ByteCursor cursor) {
            return cursor.peek();
        }
    }

    public RunLengthEncoder() {
        output = new ByteArrayOutputStream();
    }

    /**
     * A byte with both top bits set marks a run, and its low six bits hold the repeat count.
     */
    public final boolean isRunByte(byte value) {
        return (value & 0xC0) == 0xC0;
    }

    public final byte[] runHeader(int repeatCount, byte value) {
        return new byte[] {(byte) ((byte)repeatCount| 0xC0), value};
    }

    /**
     * Called after the first byte is consumed and the next byte matches it; counting stops at 0x3F
     * (63), so 70 equal bytes become 0xFF and then 0xC7, each followed by the value.
     */
    public final byte[] readRun(byte thisByte, ByteCursor cursor) {
        int repeatCount = 1;
        while(ByteCursor.countRemaining(cursor) > 0 && thisByte == ByteCursor.peekOf(cursor) && repeatCount < 0x3F) {
            cursor.nextByte();
            repeatCount++;
        }

        return runHeader(repeatCount, thisByte);
    }

    public final byte[] encodeNext(ByteCursor cursor) {
        byte thisByte = cursor.nextByte();

        if(ByteCursor.countRemaining(cursor) > 0 && thisByte == ByteCursor.peekOf(cursor)) {
            return readRun(thisByte, cursor);
        }

        // A lone byte of 0xC0 or above has to be escaped, or a decoder would take it as a count;
        // for example, a single 0xC8 becomes 0xC1 0xC8.
        if(isRunByte(thisByte)) {
            return runHeader(1, thisByte); // escape a value that looks like a run marker
        }

        return new byte[] {thisByte};
    }

    public final void writeBytes(byte[] data) {
        output.write(data, 0, data.length);
    }

    public final void encodeAll(ByteCursor cursor) {
        writeBytes(encodeNext(cursor));

       if(ByteCursor.countRemaining(cursor) > 0) {
            encodeAll(cursor);
        }
    }

    public byte[] encode(byte[] data, int bpr) throws IOException {
        boolean needsPadding = (bpr%2) != 0;


        for(int i=0;i<data.length;i+=bpr) {
            byte[] row;

            // The last row can be short when the data length is not a multiple of bpr; because
            // each row is encoded on its own, runs never cross the end of a row.
            int restlen = data.length-i;
            int len = restlen>=bpr?bpr:restlen;

            if(needsPadding) {
                row = new byte[len+1];
                for(int j=0;j<len;j++) {
                    row[j] = data[i+j];
                }
                row[len] = 0;
            } else {
                row = new byte[len];
                System.arraycopy(data, i, row, 0, len);
            }

            encodeAll(new ByteCursor(row));
        }

        byte[] drawableData = output.toByteArray(); // encoded

        output.close();
        return drawableData;
    }

}
