package standin.scanner;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;

/**
 * Stand-in for a Bluetooth barcode scanner at the far end of a serial link. It is not a rebuild of
 * any scanner: each trigger sends the next code it holds as one frame in the form the app's
 * scanner dialog reads (bluetooth.scanner.ScannerFragment): a first byte N giving the frame's
 * length less two, four bytes the app skips, the code's bytes (ISO-8859-1), and two closing bytes
 * the app skips. The stand-in sends zeros in the four skipped bytes and the 16-bit two's
 * complement of the sum of the frame's other bytes in the closing two. N is one signed byte, so a
 * code may be at most 122 bytes long.
 */
public class StandInScanner {

    private final Deque<String> codes = new ArrayDeque<>();

    public StandInScanner(String... codes) {
        Collections.addAll(this.codes, codes);
    }

    /** The trigger is pulled: the next code held is sent to the app; false when none is left. */
    public boolean trigger(OutputStream toApp) throws IOException {
        String code = codes.poll();
        if (code == null) {
            return false;
        }
        toApp.write(frame(code));
        toApp.flush();
        return true;
    }

    /** The frame of one code. */
    public static byte[] frame(String code) {
        byte[] data = code.getBytes(StandardCharsets.ISO_8859_1);
        if (data.length > 122) {
            throw new IllegalArgumentException("code longer than one frame holds: " + code);
        }
        byte[] frame = new byte[data.length + 7];
        frame[0] = (byte) (data.length + 5);
        System.arraycopy(data, 0, frame, 5, data.length);
        int sum = 0;
        for (int i = 0; i < frame.length - 2; i++) {
            sum += frame[i] & 0xFF;
        }
        int check = (-sum) & 0xFFFF;
        frame[frame.length - 2] = (byte) (check >> 8);
        frame[frame.length - 1] = (byte) check;
        return frame;
    }
}
