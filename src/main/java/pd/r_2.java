/*
 * Copies every character from a Reader to a Writer through a fixed-size buffer and returns how
 * many were copied. c drains a reader into a String by calling b with the default-size flag set,
 * and b then delegates to a.
 */
package pd;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public abstract class r_2 {
    public static final long a(Reader reader, Writer out, int bufferSize) throws IOException {
        char[] buffer = new char[bufferSize];
        long copied = 0L;

        int next;
        // The loop runs until read returns a negative count (end of stream); each chunk is written
        // before the next read, so copied is the total written.
        for (int count = reader.read(buffer); count >= 0; count = next) {
            out.write(buffer, 0, count);
            copied += (long) count;
            next = reader.read(buffer);
        }

        return copied;
    }

    // Bit 2 of mask selects the default buffer size.
    public static long b(Reader reader, Writer out, int bufferSize, int mask, Object marker) throws IOException {
        if ((mask & 2) != 0) {
            bufferSize = 8192;
        }

        return a(reader, out, bufferSize);
    }

    public static final String c(Reader reader) throws IOException {
        StringWriter buffer = new StringWriter();
        // The 0 buffer size is ignored because mask bit 2 makes b use 8192.
        b(reader, (Writer) buffer, 0, 2, (Object) null);
        String text = buffer.toString();
        return text;
    }
}
