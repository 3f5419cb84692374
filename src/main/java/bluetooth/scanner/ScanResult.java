/*
 * Holds one scan outcome that is posted over the event bus: a kind code, the extracted barcode and
 * the full decoded message.
 */
package bluetooth.scanner;

public class ScanResult{

    public static int TYPE_INFO = 1;
    public static int TYPE_STATUS = 2;

    public int type;
    public String barcode;
    public String rawData;

    public ScanResult(String barcode, String rawData, int type) {
        this.type = type;
        this.barcode = barcode;
        this.rawData = rawData;
    }
}
