/*
 * Extracts version and serial strings from device info text in two layouts. Text whose first three
 * characters contain SWH is NUL-separated and parsed by parseDeviceInfo. Other text is split into
 * carriage-return lines, and numbered prefixes are stripped from them.
 */
package app.bluetooth3;

import android.util.Log;

public abstract class DeviceInfoParser {
    public static String parseVersion(String s){
        // Input shorter than three characters throws here, outside the try; a null from
        // parseDeviceInfo makes the field access throw.
        if (s.substring(0,3).contains("SWH")){
            return DeviceInfoParser.parseDeviceInfo(s).version;
        } else {
            String[] spl = s.split("\r");
            try {
                // The third line holds the version; a missing line is caught and gives an empty
                // string.
                return spl[2].replace("03.", "").replace("03:", "").replace("3:", "").trim();
            }catch (Exception e){
                Log.e("BTCOMM>DeviceParser ", "Error:" + e.getMessage());
                return "";
            }
        }
    }
    public static String parseSerial(String s){
        if (s.substring(0,3).contains("SWH")){
            return DeviceInfoParser.parseDeviceInfo(s).serialNumber;
        } else {
            try {
                String[] spl = s.split("\r");
                // The seventh line holds the serial; its prefix such as 07: is removed before
                // trimming.
                return spl[6].replace("07.", "").replace("07:", "").replace("7:", "").trim();
            }catch (Exception e){
                Log.e("BTCOMM>DeviceParser ", "Error:" + e.getMessage());
                return "";
            }
        }
    }

    public static DeviceInfo parseDeviceInfo(String s){
        DeviceInfo res = new DeviceInfo();
        // Characters 5 and 6 form the type code; fields start after index 7.
        res.typeCode = s.substring(5, 7);
        String[] spl = s.substring(7).split("\0");
        // Exactly seven fields are required, else null; the serial is the fourth field and the
        // date the fifth.
        if (spl.length == 7) {
            res.model = spl[0];
            res.version = spl[1];
            res.hardwareVersion = spl[2];
            res.date = spl[4];
            res.serialNumber = spl[3];
            res.location = spl[5];
            res.extra = spl[6];
        }else {
            return null;
        }
        return res;
    }
}
