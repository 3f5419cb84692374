package checksum;

/**
 * Checks the ";!" suffix of an instrument record line: the CRC-16 (HashUtil) of the first length
 * characters of the line must equal the hex digits after the "!", in either case.
 */
public class ChecksumVerifier {
    public final String data;
    public final int length;

    public ChecksumVerifier(String data, int length) {
        this.data = data;
        this.length = length;
    }

    public boolean verify(String checksum) {
        return HashUtil.hash(data.substring(0, length)).equalsIgnoreCase(checksum.trim());
    }
}
