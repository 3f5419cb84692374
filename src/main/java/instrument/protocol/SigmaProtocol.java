/*
 * Drives Sigma instruments over a Bluetooth service in both directions. readValues asks for a
 * measurement count, sends one further command, then fetches each measurement by index, waiting
 * until a reply holds as many bytes as the length given in its header. sendCommand uploads
 * appliance records: first it announces their number with an Mnu frame, then it sends each record
 * framed by an SRE header and followed by a two-byte checksum. The static builders produce these
 * frames as latin-1 strings, splitting 16-bit values into a high and a low byte. A volatile
 * cancelled flag set by reset stops a running read, and the options text stored by setLines feeds
 * getModel.
 */
package instrument.protocol;

import android.util.Log;

import autotest.AutotestEntries;

import app.bluetooth.BluetoothService;
import app.bluetooth.ResponseMatcher;

import util.HexUtil;

import app.instrument.InstrumentDriver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import si.melnerix.apat.ProgressListener;
import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

import sigma.SigmaCodec;

import app.util.LogTag;

/**
 * Protocol for Sigma instruments.
 */
public class SigmaProtocol extends InstrumentDriver {
	
    /**
     * When set, answers and responses during the upload are logged as hex.
     */
    public boolean verbose = false;
    public volatile boolean cancelled = false;
    /**
     * Verbose logs use this tag, which adds the class name to the application tag; error logs use
     * the plain application tag.
     */
    public static final String logTag = LogTag.getLogTag() + SigmaProtocol.class.getSimpleName();
    
	/**
	 * accepts takes readings at or above this value.
	 */
	public double lowerLimit = 2.14;
    
    /**
     * MULTILINE and DOTALL let the pattern span CRs and line feeds in a binary reply.
     */
    public Pattern answerPattern = Pattern.compile("", Pattern.MULTILINE
                                                | Pattern.DOTALL);
    /**
     * Used with matches(), so the whole reply must be "ERR" plus exactly two characters, for
     * example "ERR01"; with DOTALL either character may also be a line break.
     */
    public Pattern errorPattern = Pattern.compile("ERR(.)(.)",
                                                   Pattern.MULTILINE
                                                   | Pattern.DOTALL);

    public SigmaProtocol(String fakeOptions)
    {
        setLines(fakeOptions);
    }

    /**
     * Calculates the two-byte checksum: 0xFFFF minus the sum of the data bytes.
     */
    public static String checksumBytes(byte[] data) {
        // Starts from 0xFFFF and subtracts each byte as an unsigned value 0 to 255. For the bytes
        // 0x41 and 0x42 the sum is 131, so 65535 - 131 = 65404, which splits into high byte 255
        // and low byte 124.
        int checksum = 0xFFFF;
        for (int i = 0; i < data.length; i++) {
            checksum -= 0xFF & data[i];
        }
        // Split into high and low byte.
        int right = checksum;
        int left = 0;
        // Below 256 the high byte stays 0 and the low byte is the whole value.
        if (checksum >= 256) {
            left = checksum / 256;
            right = checksum % 256;
        }

        byte[] data_msg = new byte[2];
        data_msg[0] = (byte) left;
        data_msg[1] = (byte) right;

        // Latin-1 maps each byte 0 to 255 to exactly one character, so the two bytes become a
        // two-character string that getBytes with the same charset gives back unchanged.
        String data_stamp = new String(data_msg, BluetoothService.latin1Charset);
        return data_stamp;
    }

    /**
     * Creates an appliance record that includes autotest data.
     */
    public static String buildSigmaRecord(String sw_version, String equipId,
                                          String testResultId,
                                          String timestamp, int testResult,
                                          AutotestEntries data,
                                          String m_version, String m_appl, String r_appl,
                                          String i_appl, String v, String i, String time) {

        // data must not be null. Result id and test result are written as they are, while the
        // equipment id, software version and timestamp go through encodeUmlauts.
        String result = "";

        result += testResultId + ";" +
                  SigmaCodec.encodeUmlauts(equipId) + ";" +
                  SigmaCodec.encodeUmlauts(sw_version) + ";" +
                  SigmaCodec.encodeUmlauts(timestamp) + ";" +
                  testResult + ";";
        if (data.standard != null) {
            // For the welding standard the definition is cut to its first 35 characters; any other
            // standard, including none, keeps it whole and unencoded.
            if (data.standard.equals("SIGMA_WELDING")) {
                result += "0;"
                    + data.definition.substring(0, Math.min(35, data.definition.length())) + ";";
            } else {
                result += "0;"
                    + data.definition + ";";
            }
        } else {
            result += "0;"
                + data.definition + ";";
        }
        // The measurement fields follow, each encoded; time is written as it is, and the record
        // ends with ';' and a CR.
        result +=SigmaCodec.encodeUmlauts(m_version) + ";"
                + SigmaCodec.encodeUmlauts(m_appl) + ";"
                + SigmaCodec.encodeUmlauts(r_appl)
                + ";" + SigmaCodec.encodeUmlauts(i_appl) + ";"
                + SigmaCodec.encodeUmlauts(v) + ";" + SigmaCodec.encodeUmlauts(i) + ";"
                + time + ";";
        result += "\r";

        return result;
    }

    /**
     * Builds Sigma's SRE command for the given length.
     */
    public static String buildSreCommand(int len, boolean lastPacket) {
        // Produces the same five-byte frame as buildSreHeader: 'S', 'R', 'E', high byte, low byte.
        // For example, len 300 gives 1 and 44.
        int right = len;
        int left = 0;
        if (len >= 256) {
            left = len / 256;
            right = len % 256;
        }

        byte[] data_msg = new byte[5];
        data_msg[0] = 'S';
        data_msg[1] = 'R';
        data_msg[2] = 'E';
        data_msg[3] = (byte) left;
        data_msg[4] = (byte) right;
        String data_stamp = new String(data_msg, BluetoothService.latin1Charset);

        return data_stamp;
    }

    public static int unsigned(byte b) {
        // Masking maps the signed byte range onto 0 to 255, so the byte -1 becomes 255.
        return b & 0xff;
    }

    /**
     * Creates an appliance record.
     */
    public static String buildApplianceRecord(String sw_version, String equipId,
                                              String testResultId,
                                              String timestamp, int testResult,
                                              int paramsHash,
                                              String make, String model, String serial,
                                              String safeM, String functM, String sigmaM,
                                              String info, boolean mobile) {

        String result = "";

        // The field order after the result is make, model, serial, safety, function and Sigma
        // fields, then info; serial and info bypass encodeUmlauts.
        result += testResultId + ";" +
                  SigmaCodec.encodeUmlauts(equipId) + ";" +
                  SigmaCodec.encodeUmlauts(sw_version) + ";" +
                  SigmaCodec.encodeUmlauts(timestamp) + ";" +
                  testResult + ";" +
                  SigmaCodec.encodeUmlauts(make) + ";" +
                  SigmaCodec.encodeUmlauts(model) + ";" +
                  serial + ";" +
                  SigmaCodec.encodeUmlauts(safeM) + ";" +
                  SigmaCodec.encodeUmlauts(functM) + ";" +
                  SigmaCodec.encodeUmlauts(sigmaM) + ";" +
                  info + ";";

        if (mobile) {
            result += "\r";
        } else {
            result += "\r";
        }

        return result;
    }

    /**
     * Builds Sigma's Tnu command, or the Wnu command when del is set.
     */
    public static String buildTnuCommand(int appNum, boolean del) {
        // Six bytes: 'T', 'n', 'u' (or 'W', 'n', 'u' when del is set), the byte 0x02, then the
        // count's high and low byte; five appliances give 0 and 5.
        byte[] data_msg = new byte[6];
        if (!del) {
            data_msg[0] = 'T';
            data_msg[1] = 'n';
            data_msg[2] = 'u';
        } else {
            data_msg[0] = 'W';
            data_msg[1] = 'n';
            data_msg[2] = 'u';
        }

        data_msg[3] = (byte) 0x02;

        // Add number of appliances;
        int h = 0;
        int l = appNum;
        if (appNum >= 256) {
            h = appNum / 256;
            l = appNum % 256;
        }
        data_msg[4] = (byte) h;
        data_msg[5] = (byte) l;

        String data_stamp = new String(data_msg, BluetoothService.latin1Charset);
        return data_stamp;
    }

    /**
     * Builds Sigma's MnuCommand.
     */
    public static String buildMnuCommand(int appNum) {
        // Same layout as the Tnu frame with 'M' first; a count of 260 gives high byte 1 and low
        // byte 4.
        int h = 0;
        int l = appNum;
        if (appNum >= 256) {
            h = appNum / 256;
            l = appNum % 256;
        }

        byte[] data_msg = new byte[6];
        data_msg[0] = 'M';
        data_msg[1] = 'n';
        data_msg[2] = 'u';
        data_msg[3] = (byte) 0x02;
        data_msg[4] = (byte) h;
        data_msg[5] = (byte) l;

        String data_stamp = new String(data_msg, BluetoothService.latin1Charset);
        return data_stamp;
    }

    /**
     * sendCommand passes the length of the record with its checksum, so the length does not count
     * these five header bytes.
     */
    public static String buildSreHeader(int msg_len) {
        // Calculate message len.
        int right = msg_len;
        int left = 0;
        if (msg_len >= 256) {
            left = msg_len / 256;
            right = msg_len % 256;
        }

        // Add message len;
        byte[] data_msg = new byte[5];
        data_msg[0] = 'S';
        data_msg[1] = 'R';
        data_msg[2] = 'E';
        data_msg[3] = (byte) left;
        data_msg[4] = (byte) right;

        String data_stamp = new String(data_msg, BluetoothService.latin1Charset);

        return data_stamp;
    }

    /**
     * A character may be typed into a field sent to the instrument unless it is in the list of excluded characters.
     */
    public static boolean isAllowedChar(char c) {
        return !isInCharList(c);
    }

    public static boolean isInCharList(char c) {
        String chars = "";
        if (chars.contains(String.valueOf(c)))
            return true;
        else
            return false;
    }

    /**
     * Returns whether the instrument is connected.
     */
    @Override
    public boolean isConnected() 
    {
        // Fixed answers with no state behind them: always connected, status 22 and a fixed name.
        return true;
    }

    /**
     * Returns an integer status of the instrument.
     */
    @Override
    public int getStatus()
    {
        return 22;
    }

    /**
     * Returns human readable name of the instrument.
     */
    @Override
    public String getName() 
    {
        return "";
    }

    /**
     * Gets a full last appliance record from the instrument.
     *
     * @param bluetooth is the Bluetooth connection
     *
     * @return the list with the record read from instrument.
     */
    @Override
    public List readResults(BluetoothService bluetooth, ProgressListener progress) throws InstrumentException  
    {
        // One request with no retry; a timeout becomes an InstrumentException, and on success the
        // list holds the single reply.
        List toReturn = new ArrayList();
        String response;
        try {
            response = bluetooth.sendCommand("", new ResponseMatcher() {

                @Override
                public boolean matches(String answer) {
                    if (answer.endsWith(""))
                        return true;
                    else
                        return false;
                }
            }, 6000, charset);
        } catch (BluetoothService.BluetoothException e) {
            Log.e(LogTag.getLogTag(),
                  String.format("Timeout getting last sigma appliance %s", e.getMessage()));
            throw new InstrumentException(String.format("Timeout: %s", e.getMessage()));
        }
        toReturn.add(response);
        return toReturn;
    }

    @Override
    public String getModel()
    {
        // The sixth element of the array built by setLines; too few elements make this throw.
        return options[5];
    }

    /**
     * Gets the number of measurements and then reads the measurements one by one.
     */
    @Override
    public List readValues(BluetoothService bluetooth, ProgressListener progress) throws InstrumentException
    {
        cancelled = false;
        List toReturn = new ArrayList();
        // Only timeouts use up attempts here; any reply ends the loop.
        int attempts = 3;
        int numberOfMeas;
        while (true) {
            if (attempts <= 0) {
                numberOfMeas = 0;
                break;
            }
            String response;
            try {
                response = bluetooth.sendCommand("", new ResponseMatcher() {

                    @Override
                    public boolean matches(String answer) {
                        if (new String(answer).matches(""))
                            return true;
                        else
                            return false;
                    }
                }, 3000, charset);
            } catch (BluetoothService.BluetoothException e) {
                Log.e(LogTag.getLogTag(),
                      String.format("Timeout getting number of measurements %s", e.getMessage()));
                attempts--;
                continue;
            }
            // Number of measurements is held in the 5th and 6th character.
            char[] chars = response.toCharArray();
            // The count is a 16-bit value: the characters 0x01 and 0x2C give 1 * 256 + 44 = 300. A
            // reply shorter than six characters makes the array access throw.
            numberOfMeas = chars[4] * 256 + chars[5];
            break;
        }

        // attempts reaches 0 only after three timeouts, and the error text comes from the string
        // resources.
        if (attempts == 0) {
            String strToSend = PatApplication.getContext().getString(R.string.error_getting_num_of_measurements);
            throw new InstrumentException(strToSend);
        }

        try {
            // The reply to this command is not kept; a timeout here aborts the read without retry.
            bluetooth.sendCommand("", new ResponseMatcher() {

                @Override
                public boolean matches(String answer) {
                    if (new String(answer).matches(""))
                        return true;
                    else
                        return false;
                }
            }, 5000, charset);
            progress.onProgressMessage(PatApplication.getContext().getString(R.string.receiving));
        } catch (BluetoothService.BluetoothException e) {
            Log.e(LogTag.getLogTag(),
                  String.format("Timeout getting number of measurements %s", e.getMessage()));
            throw new InstrumentException(String.format("Timeout: %s", e.getMessage()));
        }
        // A reset during the two setup requests stops the read before any measurement is fetched.
        if (cancelled)
            return null;

        // Indices run from 1 to numberOfMeas inclusive; a count of 0 skips the loop.
        for (int i = 1; i <= numberOfMeas; i++) {
            String response;
            try {
                response = bluetooth.sendCommand(String.format("", i), new ResponseMatcher() {

                    @Override
                    public boolean matches(String answer) {
                        answer.getBytes();
                        // Replies of six characters or fewer never complete and end in a timeout.
                        // Otherwise bytes 3 and 4, read as unsigned, give the payload length, and
                        // the reply counts as complete once it is at least that length plus 5; a
                        // length of 32 waits for 37 characters.
                        if (answer.length() > 6) {
                            // Expected payload length is held in the 4th and 5th byte.
                            byte[] data = answer.getBytes(charset);
                            int expectedSize = unsigned(data[3]) * 256 + unsigned(data[4]);
                            if (verbose)
                                Log.d(LogTag.getLogTag(),
                                      String.format("Got expectedSize=%d actual size=%d ",
                                                    expectedSize,
                                                    answer.length()));
                            int length = answer.length();
                            expectedSize += 5;
                            if (length >= expectedSize)
                                return true;
                        }
                        return false;
                    }
                }, 10000, charset);
                progress.onProgressMessage(i + "\\" + numberOfMeas);
            } catch (BluetoothService.BluetoothException e) {
                Log.e(LogTag.getLogTag(),
                      String.format("Timeout getting measurement %d, ", i, e.getMessage()));
                throw new InstrumentException(String.format("Timeout: %s", e.getMessage()));
            }
            // A reset makes the method return null and drops the measurements already collected.
            if (cancelled)
                return null;
            toReturn.add(response);
            try {
                // Pauses 50 ms before the next request; an interrupt is swallowed and the loop
                // goes on.
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        // Sent only after a full read, not when the read returns early because of a cancel.
        bluetooth.sendRaw("");
        return toReturn;
    }

    /**
     * Checks if the instrument accepts the value.
     */
    @Override
    public boolean accepts(String reading) 
    {

        // A non-numeric reading makes parseDouble throw NumberFormatException out of this method;
        // "2.14" is accepted and "2.1" is not.
        double val = Double.parseDouble(reading);
        if (val>=lowerLimit)
            return true;
        else
            return false;

    }

    @Override
    public boolean isReady() 
    {
        return true;
    }

    /**
     * Uploads appliances to the instrument.
     */
    @Override
    public int sendCommand(final BluetoothService bluetooth, final List appliances) 
        throws InstrumentException 
    {
        // Cleared at the start, but the upload never checks the flag, so reset does not stop it.
        cancelled = false;

        // Send number of appliances first.
        int numberOfApps = appliances.size();
        // Three appliances give the frame 'M', 'n', 'u', 0x02, 0, 3.
        String toSend = buildMnuCommand(numberOfApps);

        String responseText = null;
        int maxAttempts = 3;
        // Up to three timeouts are allowed for the count frame; the matcher completes on either
        // the normal answer or an error reply.
        while (maxAttempts > 0) {

            try {

                responseText = bluetooth.
                               sendCommand(toSend, new ResponseMatcher()
                                           {

                                               @Override
                                               public boolean matches(String response) {
                                                   String res = new String(response);
                                                   if (verbose)
                                                       Log.d(logTag, "Answer:" +
                                                             HexUtil.toHexString(response));

                                                   if (answerPattern.matcher(res).
                                                       matches())
                                                       return true;
                                                   // Error code received.
                                                   if (errorPattern.matcher(res).
                                                       matches())
                                                       return true;
                                                   return false;
                                               }
                                           }, 4000, charset);

            } catch (BluetoothService.BluetoothException e)
            {
                Log.e(LogTag.getLogTag(),
                      String.format("Timeout sending number of appliances: %s",
                                    e.getMessage()));
                maxAttempts--;
                continue;
            }

            if (verbose)
                Log.d(logTag, "Response:" + HexUtil.toHexString(responseText));
            break;
        }

        // Cancel if every attempt timed out.
        if (maxAttempts == 0)
            throw new InstrumentException("Instrument doesn't respond.");

        // Handle 'Not enough memory' response from instrument.
        if (responseText.equals(""))

        {
            // Two raw commands go out before the exception is thrown.
            Log.e(LogTag.getLogTag(),
                  String.format("Sigma error: not enough memory!!!"));

            bluetooth.sendRaw("");
            bluetooth.sendRaw("");

            throw new InstrumentException("Sigma error: not enough memory");
        }

        // Handle 'Checksum failed' response from instrument.
        if (responseText.equals(""))

        {
            Log.e(LogTag.getLogTag(),
                  String.format("Instrument error: Checksum failed!!!"));

            bluetooth.sendRaw("");
            bluetooth.sendRaw("");

            throw new InstrumentException("Instrument error: Checksum failed!!!");
        }

        // Give Sigma instrument some more time to react to last command.
        try {
            // Pauses 500 ms after the count is accepted before the first record is sent.
            int AfterResponseSleep = 500;
            Thread.sleep(AfterResponseSleep);
        } catch (InterruptedException e) 
        {

            e.printStackTrace();
        }

        // Now send one appliance per SRE command. A timed out appliance is
        // skipped, using up one of the remaining attempts.
        int sentAppliances = 0;
        // maxAttempts carries over from the count phase, so one earlier timeout leaves two. A
        // record that times out is skipped and not counted, and exhausting the attempts returns -1
        // without sending the closing raw commands.
        for (Iterator it = appliances.iterator(); it.hasNext(); ) 
        {
            String app = (String) it.next();

            // The checksum covers the record's latin-1 bytes and is appended to the record, so the
            // header length includes it: a 40-byte record gives length 42, framed as 'S', 'R',
            // 'E', 0, 42.
            String checksum = checksumBytes(app.getBytes(BluetoothService.latin1Charset));

            app += checksum;

            String preamble = buildSreHeader(app.getBytes(BluetoothService.latin1Charset).
                                             length);
            toSend = preamble + app;

            String response;

            try {
                response = bluetooth.
                           sendCommand(toSend, new ResponseMatcher()
                                               {
                                                   @Override
                                                   public boolean matches(String res) {
                                                       // A reply starting with "ERR" also counts as
                                                       // complete, so error replies are examined below
                                                       // instead of ending in a timeout.
                                                       if (res.startsWith("")) {
                                                           if (verbose)
                                                               Log.d(logTag,
                                                                     "Answer:" +
                                                                     HexUtil.
                                                                     toHexString(res));
                                                           return true;

                                                       } // error resp
                                                       else if (res.startsWith(
                                                           "ERR")) {
                                                           return true;
                                                       }
                                                       else return false;
                                                   }
                                               }, 10000, charset);

            } catch (BluetoothService.BluetoothException e) 
            {

                Log.e(LogTag.getLogTag(),
                      String.format(
                              "Timeout sending appliance to instrument %s",
                              e.getMessage()));
                if (--maxAttempts == 0) {

                    return -1;
                }
                continue;
            }

            // Handle 'Not enough memory' response from instrument.
            if (response.equals(""))

            {
                Log.e(LogTag.getLogTag(), String.format("Sigma error: not enough memory!!!"));

                bluetooth.sendRaw("");
                bluetooth.sendRaw("");

                throw new InstrumentException("Sigma error: not enough memory");
            }

            // Handle 'Checksum failed' response from instrument.
            if (response.equals(""))

            {
                Log.e(LogTag.getLogTag(),
                      String.format("Instrument error: Checksum failed!!!"));

                bluetooth.sendRaw("");
                bluetooth.sendRaw("");

                throw new InstrumentException("Instrument error: Checksum failed!!!");
            }

            if (verbose)
                Log.d(logTag, "Response:" + HexUtil.toHexString(response));
            // Counts only records the instrument answered; this count is the method's result.
            sentAppliances++;

        }

        // The two closing raw commands are sent 100 ms apart; an interrupt during the pause is
        // only printed.
        bluetooth.sendRaw("");

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) 
        {
            e.printStackTrace();
        }
        bluetooth.sendRaw("");

        return sentAppliances;
    }

    @Override
    public void connect(BluetoothService bluetooth) 
    {
        // Nothing to do here.
    }

    @Override
    public void disconnect(BluetoothService bluetooth) 
    {
        // One raw command goes out before the connection is closed on request; neither call is
        // wrapped in exception handling here.
        bluetooth.sendRaw("");
        bluetooth.disconnectByRequest();
    }

    @Override
    public void reset() 
    {
        // readValues checks the flag after each reply, while sendCommand never checks it.
        this.cancelled = true;
    }

    public void setLines(String options) 
    {
        this.options = options.split("");
    }
}
