package standin.instrument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for a test instrument at the far end of a Bluetooth serial link. It is not a rebuild of
 * any instrument: it answers what the app sends by the record formats the app itself reads and
 * writes, from the data it holds, over a plain InputStream/OutputStream pair.
 * <ul>
 * <li>{@code MWH\r}: identification, as lines {@code NN: value} ending in {@code SER\r} (families
 * 85/86), or as an {@code SWH} frame (family 22): length of the data after the 5-byte header,
 * 0x16 0x00, seven NUL-terminated fields (model, version, hardware, serial, date, location,
 * language) and a closing NUL.</li>
 * <li>{@code ~KEY;<key>\r}: a key press, kept in {@link #keys}.</li>
 * <li>a start record ({@code field;...;\r}, the form ChecksumProtocol.buildRecord and
 * SigmaProtocol.buildApplianceRecord/buildSigmaRecord write): starts an autotest, kept in
 * {@link #startedTests}.</li>
 * <li>{@code ~QRS;<fields>\r}: saves the running autotest with those fields ({@link #savedTests}).</li>
 * <li>{@code ~PRINT;4;5\r}: answers {@code PRINTBUF;4;5;<hex of the print buffer>\r}.</li>
 * <li>families 85/86 {@code MSA;<place>;<name>\r{\r<F; lines>}\r}: an autotest stored at that place
 * of {@link #autotests} as {@code N;<name>\r<F; lines>}, answered {@code SER\r}; {@code MSG;<place>\r}
 * answers the autotest held there followed by {@code SER\r}, or a bare {@code SER\r} when none is.</li>
 * <li>family 22 {@code Mnu 02 hi lo} (count of appliances to come): {@code SER} and status 1 when
 * that many fit into its free places, else {@code ERR} and a two-character code.</li>
 * <li>family 22 {@code SRE hi lo <record><2-byte checksum>} (0xFFFF minus the byte sum): a record
 * whose checksum holds is stored in {@link #appliances} while places are free and answered
 * {@code SER} 1; a wrong checksum or no free place is answered {@code ERR} and a code.</li>
 * </ul>
 * Every command received is kept in {@link #commands} as ISO-8859-1 text. Commands the app sends
 * empty (blank in its source) carry no bytes and so reach the instrument as nothing.
 */
public class StandInInstrument {

    public static final String ERR_NO_MEMORY = "ERR01";
    public static final String ERR_CHECKSUM = "ERR02";

    public final int family;
    /** Families 85/86: identification line number -> value. */
    public final Map<Integer, String> identityLines = new TreeMap<>();
    /** Family 22: model, version, hardware, serial, date, location, language. */
    public final String[] identityFields = new String[7];
    /** Text of the label the instrument prints for its last autotest. */
    public String printBuffer = "";
    /** Free appliance places in the instrument's memory (family 22). */
    public int freePlaces;

    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> keys = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> startedTests = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> savedTests = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> appliances = Collections.synchronizedList(new ArrayList<String>());
    /** Families 85/86: autotest place -> {@code N;<name>\r} and its {@code F;} lines, each ending in CR. */
    public final Map<Integer, String> autotests = Collections.synchronizedMap(new TreeMap<Integer, String>());
    private StringBuilder autotestIn;
    private int autotestPlace;

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private volatile OutputStream toApp;

    public StandInInstrument(int family, int freePlaces) {
        this.family = family;
        this.freePlaces = freePlaces;
    }

    /**
     * Serves one link until the app closes it (end of stream) or {@link #hangUp()} is called.
     */
    public void serve(InputStream fromApp, OutputStream out) throws IOException {
        this.toApp = out;
        pending.reset();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = fromApp.read(buffer)) >= 0) {
            pending.write(buffer, 0, count);
            byte[] data = pending.toByteArray();
            int used = handle(data);
            pending.reset();
            pending.write(data, used, data.length - used);
        }
    }

    /** The instrument goes away: its side of the link is closed. */
    public void hangUp() throws IOException {
        OutputStream out = toApp;
        if (out != null) {
            out.close();
        }
    }

    /** Handles the complete commands at the start of data; returns the bytes used. */
    private int handle(byte[] data) throws IOException {
        int start = 0;
        while (start < data.length) {
            int used = family == 22 ? frameLength(data, start) : 0;
            if (used < 0) {
                return start;
            }
            if (used > 0) {
                frame(new String(data, start, used, StandardCharsets.ISO_8859_1));
            } else {
                int end = start;
                while (end < data.length && data[end] != '\r') {
                    end++;
                }
                if (end == data.length) {
                    return start;
                }
                used = end + 1 - start;
                text(new String(data, start, used, StandardCharsets.ISO_8859_1));
            }
            start += used;
        }
        return start;
    }

    /** Length of the binary frame at start, 0 if none starts there, -1 if it is not complete. */
    private static int frameLength(byte[] data, int start) {
        String head = new String(data, start, Math.min(3, data.length - start), StandardCharsets.ISO_8859_1);
        if (!"SRE".startsWith(head) && !"Mnu".startsWith(head)) {
            return 0;
        }
        if (data.length - start < 6) {
            return -1;
        }
        if (head.equals("Mnu")) {
            return 6;
        }
        int length = 5 + (data[start + 3] & 0xFF) * 256 + (data[start + 4] & 0xFF);
        return data.length - start < length ? -1 : length;
    }

    private void frame(String frame) throws IOException {
        commands.add(frame);
        if (frame.startsWith("Mnu")) {
            int count = frame.charAt(4) * 256 + frame.charAt(5);
            send(count <= freePlaces ? "SER\u0001" : ERR_NO_MEMORY);
            return;
        }
        String record = frame.substring(5, frame.length() - 2);
        int checksum = 0xFFFF;
        for (int i = 0; i < record.length(); i++) {
            checksum -= record.charAt(i) & 0xFF;
        }
        int sent = frame.charAt(frame.length() - 2) * 256 + frame.charAt(frame.length() - 1);
        if (sent != checksum) {
            send(ERR_CHECKSUM);
        } else if (freePlaces <= 0) {
            send(ERR_NO_MEMORY);
        } else {
            appliances.add(record);
            freePlaces--;
            send("SER\u0001");
        }
    }

    private void text(String command) throws IOException {
        commands.add(command);
        String line = command.substring(0, command.length() - 1);
        if (autotestIn != null) {
            String body = line.endsWith("}") ? line.substring(0, line.length() - 1) : line;
            if (!body.isEmpty() && !body.equals("{")) {
                autotestIn.append(body).append('\r');
            }
            if (line.endsWith("}")) {
                autotests.put(autotestPlace, autotestIn.toString());
                autotestIn = null;
                send("SER\r");
            }
        } else if (line.startsWith("MSA;")) {
            String[] head = line.split(";", 3);
            autotestPlace = Integer.parseInt(head[1]);
            autotestIn = new StringBuilder("N;").append(head[2]).append('\r');
        } else if (line.startsWith("MSG;")) {
            String autotest = autotests.get(Integer.parseInt(line.substring(4)));
            send((autotest == null ? "" : autotest) + "SER\r");
        } else if (line.equals("MWH")) {
            send(identification());
        } else if (line.startsWith("~KEY;")) {
            keys.add(line.substring(5));
        } else if (line.startsWith("~QRS;")) {
            if (!startedTests.isEmpty()) {
                savedTests.add(startedTests.get(startedTests.size() - 1) + "|" + line.substring(5));
            }
        } else if (line.equals("~PRINT;4;5")) {
            StringBuilder hex = new StringBuilder("PRINTBUF;4;5;");
            for (byte b : printBuffer.getBytes(StandardCharsets.ISO_8859_1)) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            send(hex.append('\r').toString());
        } else if (line.endsWith(";") && !line.startsWith("~")) {
            startedTests.add(line);
        }
    }

    private String identification() {
        if (family != 22) {
            StringBuilder reply = new StringBuilder();
            for (Map.Entry<Integer, String> entry : identityLines.entrySet()) {
                reply.append(String.format("%02d: %s\r", entry.getKey(), entry.getValue()));
            }
            return reply.append("SER\r").toString();
        }
        StringBuilder fields = new StringBuilder("\u0016\u0000");
        for (String field : identityFields) {
            fields.append(field == null ? "" : field).append('\u0000');
        }
        fields.append('\u0000');
        int length = fields.length();
        return "SWH" + (char) (length / 256) + (char) (length % 256) + fields;
    }

    private void send(String reply) throws IOException {
        OutputStream out = toApp;
        out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}
