package app.instrument;

import android.content.Context;

import app.bluetooth.BluetoothService;
import app.bluetooth.ResponseMatcher;

import logging.AppLogger;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstrumentDetector {

    public static final Charset defaultCharset = Charset.forName("Cp1252");
    public static final Map<String,Charset> languageCharsets =
        Collections.unmodifiableMap(new HashMap<String,Charset>()
            {{
                put("ENGLISH",      Charset.forName("Cp1252"));
                put("SLOVENSKO",    Charset.forName("Cp1250"));
                put("DEUTSCH",      Charset.forName("Cp1252"));
                put("ESPANOL",      Charset.forName("Cp1252"));
                put("FRANCAIS",     Charset.forName("Cp1252"));
                put("DANSK",        Charset.forName("Cp1252"));
                put("NORSK",        Charset.forName("Cp1252"));
                put("SVENSKA",      Charset.forName("Cp1252"));
                put("HUNGARIAN",    Charset.forName("Cp1250"));
                put("NEDERLANDS",   Charset.forName("Cp1252"));
                put("SUOMI",        Charset.forName("Cp1252"));
                put("POLSKI",       Charset.forName("Cp1250"));
                put("ITALIANO",     Charset.forName("Cp1252"));

                put("ČESKY",        Charset.forName("Cp1250"));
                put("ÍSLENSKA",     Charset.forName("Cp1252"));
                put("úéřáň",        Charset.forName("Cp1255"));
                put("ĐÓŃŃĘČÉ",      Charset.forName("Cp1251"));
                put("ĹËËÇÍÉĘÁ",     Charset.forName("Cp1253"));
            }});

    public static BluetoothService bluetooth;
    public int status;
    public int type;

    public final boolean enabled = false;
    public String name;
    public String firmware;
    public String serialNumber;
    public String calibrationDate;
    public String testDate;
    public String retestDate;
    public String applianceId;
    public String projectName;
    public String locationName;
    public Charset charset = defaultCharset;

    public String extraInfo;
    public String location = "---";
    public String response;

    public InstrumentDetector(int status, Context context) {
        this.status = status;
    }

    public InstrumentDetector(BluetoothService bluetooth, Context context) {
        super();
        InstrumentDetector.bluetooth = bluetooth;
    }

    public static int unsignedByte(byte b) {
        return b & 0xFF;
    }

    public final Charset detectCharset(String[] response, int type) {
        String language;

        switch(type) {
            case 85:
            case 86:
                language = "";

                int li = response[0].equals("\r") || response[0].equals("\n") ? 1 : 0;
                try {
                    language = response[li + 5].replace("06.", "").replace("06:", "").replace("6:", "").trim();
                } catch(NumberFormatException x) {
                    x.printStackTrace();
                    return defaultCharset;
                } catch(IndexOutOfBoundsException x) {
                    x.printStackTrace();
                    return defaultCharset;
                }
                break;

            case 22:
                language = response[8];
                break;

            default:
                // not supported, use default charset
                return defaultCharset;
        }

        return languageCharsets.containsKey(language) ? languageCharsets.get(language) : defaultCharset;
    }

    public final void parseFields(String[] response, int type) {
        switch(type) {
            case 22:
                name = response[2].trim();
                firmware = response[3].trim();
                serialNumber = response[5].trim();
                calibrationDate = "";
                testDate = response[8].trim();
                retestDate = response[5].trim();
                applianceId = response[6].trim();
                location = response[7].trim();
                projectName = "";
                locationName = "";
                break;

            case 85:
            case 86:
                name = response[1].replace("02.", "").replace("02:", "").replace("2:", "").trim();
                firmware = response[2].replace("03.", "").replace("03:", "").replace("3:", "").trim();
                serialNumber = response[6].replace("07.", "").replace("07:", "").replace("7:", "").trim();
                calibrationDate = response[4].replace("05.", "").replace("05:", "").replace("5:", "").trim();
                testDate = response[5].replace("06.", "").replace("06:", "").replace("6:", "").trim();
                retestDate = response[6].replace("07.", "").replace("07:", "").replace("7:", "").trim();
                applianceId = response[7].replace("08.", "").replace("08:", "").replace("8:", "").trim();
                location = response[8].replace("09.", "").replace("09:", "").replace("9:", "").trim();
                projectName = response[9].replace("10.", "").replace("10:", "").replace("10:", "").trim();
                locationName = response[10].replace("11.", "").replace("11:", "").replace("11:", "").trim();

                if (response.length > 11)
                    extraInfo = response[11].replace("13.", "").replace("13:", "").replace("13:", "").trim();

                break;
        }
    }

    public final int parseType(String[] response) {
        int type;
        try {
            int index = 0;

            if(response[0].contains("SWH")) {
                char[] payload = response[1].toCharArray();

                if(payload[0] == 22 && payload[1] == 0)
                    return 22;
            } else {
                if (response[0].equals("\r") || response[0].equals("\n"))
                    index = 1;
            }

            type = Integer.parseInt(response[index].replace("01.", "").replace("01:", "").replace("1:", "").trim());
        } catch(NumberFormatException x) {
            AppLogger.getInstance().logException(x);
            AppLogger.getInstance().debug(String.valueOf(response));
            x.printStackTrace();
            return -1;
        }

        switch(type) {
            case 50:
            case 54:
            case 70:
            case 72:
            case 85:
            case 86:
                return type;
            default:
                // not supported
                return -1;
        }
    }

    public final String requestIdentity() throws BluetoothService.BluetoothException {
        return bluetooth.sendCommand("MWH\r", new ResponseMatcher(){
            @Override
            public boolean matches(String line) {
                if(line.startsWith("SWH")) {
                    if(line.length() <= 10)
                        return false;

                    // bytes 3 and 4 hold the length of the data following the 5-byte header
                    byte[] payload = line.getBytes(defaultCharset);
                    int recordLength = unsignedByte(payload[3]) * 256 + unsignedByte(payload[4]);
                    if(payload.length == recordLength + 5)
                        // full message
                        return true;

                } else {
                    if (new String(line).endsWith("SER\r")) {
                        return true;
                    }
                }
                return false;
            }
        }, 5000, defaultCharset);
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getResponse() {
        return response;
    }

    public String getRetestDate(){return retestDate;}

    public String getSerialNumber() {
        return serialNumber;
    }

    public void parseResponse(String[] response) {
        if(response[0].contentEquals("SER")) {
            status = -2;
            charset = defaultCharset;
        } else if (response[0].contains("%")) {
            status = -3;
            charset = defaultCharset;
        } else {
            status = parseType(response);
            type = status;
            charset = detectCharset(response, status);
            parseFields(response, status);
        }
    }

    public void detect() throws BluetoothService.BluetoothException {
        String response = null;
        int tries = 3;

        do {
            try {
                response = requestIdentity();
                break;
            } catch(BluetoothService.BluetoothException x) {
                String.format("%s:%s", "Retrying instrument detection", x.getMessage());
            }
        } while(--tries > 0);

        if (tries == 0) {
            throw new BluetoothService.BluetoothException("Instrument detection failed.");
        }
        if(response != null) {
            this.response = response;
            if(response.startsWith("SWH")) {
                // two header fields first, then the NUL-separated payload fields
                String payload = response.substring(7);

                List<String> fields = new ArrayList();
                fields.add(response.substring(0,5));
                fields.add(response.substring(5,7));

                for (String field : payload.split("\u0000"))
                    fields.add(field);

                parseResponse(fields.toArray(new String[0]));
            } else {
                parseResponse(response.split("\r"));
            }
        }
    }
}
