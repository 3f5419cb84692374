/*
 * Drives an instrument over a Bluetooth service. connect and disconnect each send one command and
 * turn a Bluetooth timeout into an InstrumentException. readValues first asks for the number of
 * measurements, then fetches each one by index and checks the checksums that follow a '!' in every
 * CR-separated line. readResults fetches one last record and repeats the request after a timeout
 * or a checksum error. Model, name and status are parsed from the CR-separated options text stored
 * by setLines, which the constructor calls so the options array exists before any getter runs.
 */
package instrument.protocol;

import android.util.Log;

import app.bluetooth.BluetoothService;
import app.bluetooth.ResponseMatcher;

import checksum.ChecksumVerifier;

import app.instrument.InstrumentDriver;

import java.util.ArrayList;
import java.util.List;

import logging.AppLogger;

import si.melnerix.apat.ProgressListener;
import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

import app.util.LogTag;

/**
 * Protocol for instruments whose received data carries checksums.
 */
public class ChecksumProtocol extends InstrumentDriver {

    /**
     * When set, verifyChecksums also logs every line whose checksum verifies, not only the failing
     * ones.
     */
    public boolean verbose = false;
    /**
     * Volatile so that a value written by reset on another thread becomes visible to a running
     * readValues loop; readValues clears it at its start, so only a reset during a read stops that
     * read.
     */
    public volatile boolean cancelled = false;


    // Limits for readings.
    public double lowerLimit = 1.174;
    public double upperLimit = 1.186;


    public ChecksumProtocol(String fakeOptions)
    {
        // Splitting the options text here means getModel, getName and getStatus can index it
        // straight away.
        setLines(fakeOptions);

    }

    /**
     * Fields go out in the order result id, equipment id, software version, timestamp, result,
     * parameter hash, each followed by ';', which differs from the parameter order; for example
     * "R1", "E2", "1.0", "t", 1 and 5 in that field order give "R1;E2;1.0;t;1;5;\r".
     */
    public static String buildRecord(String sw_version, String equipId,
                                      String testResultId, String timestamp, int testResult,
                                      int paramsHash) {

        String toReturn = "";

        toReturn += testResultId + ";" +
                equipId + ";" +
                sw_version + ";" +
                timestamp + ";" +
                testResult + ";" +
                paramsHash +
                ";";


        // The CR closes the record after the last field's ';'.
        toReturn += "\r";

        return toReturn;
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

    @Override
    public boolean isConnected() {
        // No connection state is kept, so this reports not connected whether or not connect
        // succeeded.
        return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void connect(BluetoothService bluetooth) throws InstrumentException {
        // Clears any cancel request left from an earlier session before talking to the instrument.
        cancelled = false;
        try {
            // The matcher decides when the reply is complete and 3000 is the wait limit handed to
            // sendCommand; a BluetoothException is logged and rethrown as InstrumentException so
            // callers only handle the driver's exception type.
            bluetooth.sendCommand("", new ResponseMatcher() {

                @Override
                public boolean matches(String response) {
                    if (response.endsWith(""))
                        return true;
                    else
                        return false;

                }
            }, 3000, charset);
        } catch (BluetoothService.BluetoothException e) {
            Log.e(LogTag.getLogTag(), String.format("Timeout starting communication %s", e.getMessage()));
            throw new InstrumentException(String.format("Timeout: %s", e.getMessage()));
        }
    }

    @Override
    public void disconnect(BluetoothService bluetooth) throws InstrumentException {
        // Works like connect but leaves the cancelled flag unchanged.
        try {
            bluetooth.sendCommand("", new ResponseMatcher() {

                @Override
                public boolean matches(String response) {
                    if (response.endsWith(""))
                        return true;
                    else
                        return false;
                }
            }, 3000, charset);
        } catch (BluetoothService.BluetoothException e) {
            Log.e(LogTag.getLogTag(), String.format("\"Timeout stoping communication %s", e.getMessage()));
            throw new InstrumentException(String.format("Timeout: %s", e.getMessage()));
        }
    }

    /**
     * Gets the number of measurements and then reads the measurements one by one.
     */
    @Override
    public List readValues(BluetoothService bluetooth, ProgressListener progress) throws InstrumentException {
        // Ignore cancel event at this point.
        cancelled = false;
        List toReturn = new ArrayList();
        // Budget for measurements with a wrong checksum across the whole read, not per
        // measurement: the third bad one throws.
        int checksumAttempts = 3;
        String npStr = null;
        // Shared by timeouts and non-numeric answers while asking for the count; each failure
        // costs one attempt.
        int attempts = 3;
        int numberOfMeas;

        while (true) {
            // After three failures the count is forced to 0 and attempts ends at 0, which the
            // check after the loop turns into an exception.
            if (attempts <= 0) {
                numberOfMeas = 0;
                break;
            }
            try {
                npStr = bluetooth.sendCommand("", new ResponseMatcher() {

                    @Override
                    public boolean matches(String response) {
                        if (response.endsWith(""))
                            return true;
                        else
                            return false;
                    }
                }, 3000, charset);
            } catch (BluetoothService.BluetoothException e) {
                Log.e(LogTag.getLogTag(), String.format("Timeout getting number of measurements %s", e.getMessage()));
                attempts--;
                continue;
            }

            if (npStr.endsWith("")) {
                // Only the text before the first CR is kept, so a reply such as "12\r" parses as
                // 12; npStr is later passed to verifyChecksums, which logs it when a line has no
                // '!'.
                npStr = npStr.split("\r")[0];
            }

            // Parse amount of measurements; a non-numeric answer is requested again and uses up
            // one attempt.
            try {
                numberOfMeas = Integer.parseInt(npStr);
            } catch (NumberFormatException e) {
                AppLogger.getInstance().d("" + e.getMessage());
                Log.e(LogTag.getLogTag(), e.getMessage());
                attempts--;
                continue;
            }
            break;
        }

        if (attempts == 0) {
            // The error text comes from the application's string resources, so it follows the
            // device language.
            String strToSend = PatApplication.getContext().getString(R.string.error_getting_num_of_measurements);
            throw new InstrumentException(strToSend);
        }

        String received = null;

        // Measurement indices run from 1 to numberOfMeas inclusive; a count of 0 sends no requests
        // and returns an empty list.
        for (int i = 1; i < numberOfMeas + 1; i++) {
            try {
                received = bluetooth.sendCommand(String.format("", i), new ResponseMatcher() {

                    @Override
                    public boolean  matches(String response) {
                        if (response.endsWith(""))
                            return true;
                        else
                            return false;
                    }
                }, 3000, charset);
                // The Java literal "\\" is a single backslash, so the third of ten measurements
                // reports "3\10".
                progress.onProgressMessage(i + "\\" + numberOfMeas);
            } catch (BluetoothService.BluetoothException ex) {
                Log.e(LogTag.getLogTag(), String.format("Timeoutgetting number of measurements %s", ex.getMessage()));
                throw new InstrumentException(String.format("Timeout: %s", ex.getMessage()));

            }
            // Cancel is checked only after a reply has arrived, and it discards everything read so
            // far: the caller gets null, not a partial list.
            if (cancelled)
                return null;


            // A measurement with a wrong checksum is skipped.
            if (verifyChecksums(npStr, checksumAttempts, received)) {
                if (--checksumAttempts == 0) {
                    throw new InstrumentException("Checksum wrong on received data");
                }
            } else {
                toReturn.add(received);
            }
        }
        return toReturn;
    }

    /**
     * Check for checksum on received data.
     *
     * @return true if at least one checksum is wrong
     */
    public final boolean verifyChecksums(String lastMeasurement, int i, String receivedAll) {
        // Each CR-separated line is split on '!': the first part is the data and the second, with
        // all ';' removed, is the checksum text. The first failing line returns true at once.
        // Lines without '!' are only logged and do not count as errors, so a reply with no
        // checksum at all returns false. The i argument appears only in log messages.
        for (String response : receivedAll.split("\r")) {
            String[] segments = response.split("!");
            if (segments.length > 1) {
                ChecksumVerifier cv = new
                        ChecksumVerifier(segments[0],
                        segments[0].length() - 1);
                if (!cv.
                        verify(segments[1].
                                replace(";", ""))) {
                    Log.e(LogTag.getLogTag(), "checksum error on received data:"+response+"  >>  Repetition  num "+i);
                    return true;
                } else {
                    if (verbose)
                        Log.i(LogTag.getLogTag(), "checksum OK on received data:"+response+"  >>  Repetition  num "+i);

                }
            } else {
                Log.e("Checksum missing", lastMeasurement);
            }
        }
        return false; // there was no checksum error
    }


    @Override
    public String getModel() {
        // Line seven of the options text (index 6) with every "07.", "07:" or "7:" removed,
        // wherever it occurs, then trimmed; "07: X200 " becomes "X200".
        return options[6].replace("07.", "").replace("07:", "").replace("7:", "").trim();
    }

    @Override
    public String getName() {
        // Line five (index 4) is cleaned the same way as the model, using the "05" prefixes.
        return options[4].replace("05.", "").replace("05:", "").replace("5:", "").trim();
    }

    @Override
    public int getStatus() {
        // Line one (index 0) with its prefix removed must be an integer, or parseInt throws
        // NumberFormatException; fewer lines than the index needs makes the array access throw.
        return Integer.parseInt(options[0].replace("01.", "").replace("01:", "").replace("1:", "").trim());
    }

    @Override
    public boolean accepts(String reading) {
        reading = reading.replace("", "");
        try {
            // Readings at or above lowerLimit are accepted, so 1.18 passes and 1.17 does not; a
            // reading that is not a number prints its stack trace and is accepted.
            double val = Double.parseDouble(reading);

            if (val >= lowerLimit)
                return true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    @Override
    public int sendCommand(BluetoothService bluetooth, List appliances) {

        // Nothing is uploaded; the result is always 0 sent items.
        return 0;
    }

    @Override
    public List readResults(BluetoothService bluetooth, ProgressListener progress) throws InstrumentException{
        List toReturn = new ArrayList();

        String res = null;
        // Remaining tries, shared by timeouts and checksum errors; the third failure of either
        // kind throws.
        int i = 3;
        while (i > 0) {
            try {
                // The wait limit is twice the one used in connect and readValues.
                res = bluetooth.sendCommand("", new ResponseMatcher() {

                    @Override
                    public boolean matches(String response) {

                        if (response.endsWith(""))
                            return true;
                        else
                            return false;
                    }
                }, 6000, charset);

            } catch (BluetoothService.BluetoothException e) {
                Log.e(LogTag.getLogTag(), String.format("Timeout getting last measurement %s", e.getMessage()));
                if (--i == 0) {
                    throw new InstrumentException(String.format("Timeout: %s", e.getMessage()));
                }
                continue;
            }

            // The reply serves both as the logged text and as the data to check; a clean reply
            // ends the loop.
            if (!verifyChecksums(res, i, res)) {
                break;
            }

            if (--i == 0) {
                throw new InstrumentException("Checksum wrong on received data");
            }

        }
        // On a normal return the list holds exactly one record.
        toReturn.add(res);
        return toReturn;
    }

    public void setLines(String options)
    {
        // Text without any CR yields a one-element array, so the getters' higher indices would
        // then throw.
        this.options = options.split("\r");
    }

    @Override
    public synchronized void reset()
    {
        // Only sets the flag; a running readValues notices it after its current request completes.
        this.cancelled = true;
    }

}
