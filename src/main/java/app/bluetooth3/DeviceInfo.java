package app.bluetooth3;

/**
 * Fields of a Sigma "SWH" identity reply, as split by DeviceInfoParser.
 */
public class DeviceInfo {
    public String typeCode;
    public String model;
    public String version;
    public String hardwareVersion;
    public String date;
    public String serialNumber;
    public String location;
    public String extra;
}
