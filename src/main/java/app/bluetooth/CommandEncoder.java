package app.bluetooth;

/**
 * Cuts printer data into pieces the link can take at once.
 */
public abstract class CommandEncoder {

    /**
     * Splits data into consecutive chunks of at most max bytes; the last one may be shorter. Empty
     * data gives no chunks.
     */
    public static byte[][] split(byte[] data, int max) {
        int count = (data.length + max - 1) / max;
        byte[][] chunks = new byte[count][];
        for (int i = 0; i < count; i++) {
            int offset = i * max;
            int length = Math.min(max, data.length - offset);
            chunks[i] = new byte[length];
            System.arraycopy(data, offset, chunks[i], 0, length);
        }
        return chunks;
    }
}
