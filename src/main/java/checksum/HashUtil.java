package checksum;

import java.nio.charset.StandardCharsets;

/**
 * CRC-16 check values: the ";!" suffix of instrument record lines and the project file check.
 * CRC-16/CCITT: polynomial 0x1021, start value 0xFFFF, no reflection, no final XOR.
 */
public final class HashUtil {

    private HashUtil() {
    }

    /**
     * CRC-16 of the first length bytes of data, 0..0xFFFF.
     */
    public static int crc16(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc <<= 1;
                }
            }
            crc &= 0xFFFF;
        }
        return crc;
    }

    /**
     * CRC-16 of the text's ISO-8859-1 bytes (one byte per char, as the instrument sends them),
     * as four lower-case hex digits.
     */
    public static String hash(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        return String.format("%04x", crc16(bytes, bytes.length));
    }
}
