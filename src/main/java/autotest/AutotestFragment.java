/*
 * Runs autotest upload and download between the app and a Bluetooth instrument on background
 * AsyncTasks, while keeping state in a retained fragment. startUpload or startDownload creates a
 * fresh StatusHandler and a task. The task's constructor clears the finished and stop flags and
 * stores serialLength and longFormat on the fragment. The task then connects through the shared
 * static BluetoothService, polls until it is connected, and runs checkSerial, which reads and
 * validates the instrument serial. serialLength then picks one of two wire protocols: line-based
 * (86) or length-prefixed (22). Results reach the static Listener from onPostExecute. Errors and
 * timeouts are posted to StatusHandler, which reports them and sets the static stop flag that the
 * tasks poll between steps.
 */
package autotest;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

import activation.SerialValidator;
import app.bluetooth.BluetoothService;
import app.bluetooth.ResponseMatcher;
import app.instrument.InstrumentDriver;
import instrument.protocol.SigmaProtocol;
import si.melnerix.apat.R;
import app.util.LogTag;

/**
 * A fragment whose static members (service, stopRequested, listener, tag) are shared by every
 * instance and both task types, so only one transfer can sensibly run at a time.
 */
public class AutotestFragment extends Fragment {

   public static final int MESSAGE_STATE_CHANGE = 1;
   public static final int MESSAGE_ERROR = 6;
   public static final int MESSAGE_TIMEOUT = 9;
   public static final String ERROR = "error";
   public static String tag = LogTag.getLogTag()
         + "/"
         + AutotestFragment.class.getSimpleName();
   /**
    * Replaced by BluetoothService.getInstance each time a transfer starts. onDestroy nulls it only
    * when neither task reference remains.
    */
   public static BluetoothService service = null;
   /**
    * Decodes the framed SWH answer in checkSerial. Most other requests pass Cp1250 explicitly
    * instead.
    */
   public static final Charset charset = Charset.forName("Cp1252");
   public boolean secure = false;
   public boolean reconnect = false;
   public BluetoothAdapter bluetoothAdapter = null;
   /**
    * Posted as arg1 of MESSAGE_ERROR when the form of the instrument's answer disagrees with
    * serialLength. StatusHandler compares arg1 against this value to show the wrong-instrument
    * message.
    */
   public static int wrongInstrumentCode = 6234;
   public static int deviceCode = 2312;
   public boolean debug = false;
   /**
    * Static and volatile because it is written on the main thread, by requestStop and by
    * StatusHandler, and read on the AsyncTask worker. Each task constructor resets it to false so
    * an earlier stop does not cancel the new transfer.
    */
   public static volatile Boolean stopRequested = false;
   /**
    * False while a task runs and true once its onPostExecute has finished.
    */
   public volatile Boolean finished = false;
   /**
    * Holds a finished download only until a listener takes it. It stays non-null when
    * onPostExecute ran with no listener attached.
    */
   public ArrayList downloadedAutotests;
   public UploadTask uploadTask;
   /**
    * Selects the protocol: 86 uses newline-terminated commands, 22 uses length-prefixed frames.
    * Any other value matches neither branch in finishUpload, receiveAutotests or checkSerial.
    */
   public int serialLength;
   /**
    * Chooses between the W- and T-prefixed command sets in receiveRecords and is passed to the
    * SigmaProtocol command builders.
    */
   public boolean longFormat;
   /**
    * Must be set before a task runs, because the tasks and checkSerial post messages to it.
    * startUpload and startDownload each replace it.
    */
   public AutotestFragment.StatusHandler handler = null;
   public DownloadTask downloadTask;
   public static Listener listener;

   /**
    * Uploads a list of autotest command strings. The result becomes an AutotestResult delivered to
    * the listener, and progress is reported as a 1-based index over the list size.
    */
   public class UploadTask extends AsyncTask<Void, Integer, AutotestResult> {

      public final String deviceAddress;
      public final ArrayList commands;

      /**
       * Runs on the caller's thread before execute(), so the shared flags and protocol settings
       * are in place before doInBackground reads them.
       */
      public UploadTask(String deviceAddress,
            ArrayList list,
            int serialLength,
            boolean longFormat) {
         this.deviceAddress = deviceAddress;
         this.commands = list;
         setFinished(AutotestFragment.this, false);
         setStopRequested(false);
         setSerialLength(AutotestFragment.this, serialLength);
         setLongFormat(AutotestFragment.this, longFormat);
      }

      /**
       * Clears any earlier session, connects, waits for the connection, validates the serial, then
       * hands off to finishUpload. Every failure path returns UPLOADFAIL.
       */
      public AutotestResult doInBackground(Void... params) {

         AutotestResult result = AutotestResult.UPLOADOK;

         service = BluetoothService.getInstance(getHandler(AutotestFragment.this));

         // state 0: idle, state 3: connected
         if (service != null) {
            // Stopping an idle service and disconnecting a connected one gives connectDevice a
            // clean starting state.
            if (service.getState() == 0) {
               service.stop();
            }
            if (service.getState() == BluetoothService.STATE_CONNECTED) {
               service.disconnectByRequest();
            }
         }

         if (service == null) {
            Log.e(getLogTag(), "Couldnt create BT service!!! ");
         }

         BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
               .getRemoteDevice(deviceAddress);

         service.connectDevice(device,
               isSecure(AutotestFragment.this),
               isReconnect(AutotestFragment.this));

         // Polls every 200 ms with no time limit of its own. The loop ends only on connection or
         // on a stop request, which StatusHandler also raises when the service reports a connect
         // error.
         while (service.getState() != BluetoothService.STATE_CONNECTED) {
            try {
               Thread.sleep(200);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
            if (isStopRequested()) {
               service.disconnectByRequest();
               return AutotestResult.UPLOADFAIL;
            }
         }

         // The serial is checked before any autotest is sent. checkSerial posts its own error
         // messages and may already have disconnected.
         AutotestFragment.SerialResult serialResult =
               runSerialCheck(AutotestFragment.this);

         if (serialResult == AutotestFragment.SerialResult.OK) {
            result = finishUpload();
         }
         else if (serialResult == AutotestFragment.SerialResult.INVALID) {
            if (getListener() != null) {
               getListener().onRetry();
            }
            try {
               Thread.sleep(10000);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
            result = finishUpload();
         }
         else if (serialResult
               == AutotestFragment.SerialResult.UNABLE_TO_GET_SERIAL) {
            // 66: the instrument info could not be read
            handler.obtainMessage(
                  AutotestFragment.MESSAGE_ERROR,
                  66,
                  -1,
                  null).sendToTarget();
            // onPostExecute still calls disconnectByRequest after this.
            result = AutotestResult.UPLOADFAIL;
            service.disconnectByRequest();
         }
         return result;
      }

      /**
       * An empty list yields UPLOAD_NOAUTOTEST_SELCTED without sending anything. Otherwise
       * serialLength picks sendCommands (86) or sendWithLengthPrefix (22). tvResult is only the
       * empty starting value for the last answer.
       */
      public final AutotestResult finishUpload() {

         AutotestResult result = AutotestResult.UPLOADOK;

         if (commands.size() == 0) {
            result = AutotestResult.UPLOAD_NOAUTOTEST_SELCTED;
         }
         else {
            String tvResult = "";
            if (serialLength == 86) {
               result = sendCommands(result, tvResult);
            }
            if (serialLength == 22) {
               result =
                     sendWithLengthPrefix(result,
                           tvResult,
                           isLongFormat(AutotestFragment.this));
            }
         }
         return result;
      }

      /**
       * First sends a count command built by SigmaProtocol.buildTnuCommand and waits up to 4 s for
       * a reply starting with SER. Then each command is sent behind a length prefix, waiting 2 s
       * per reply. The session ends with MEX and a disconnect. result is returned unchanged unless
       * a stop, a timeout or an empty count command replaces it.
       */
      public final AutotestResult sendWithLengthPrefix(AutotestResult result,
            String tvResult,
            boolean longFormat) {

         String lengthCmd = "";

         int length = commands.size();
         try {
            // If the builder throws, lengthCmd stays empty, and the final else reports
            // UPLOAD_NOAUTOTEST_SELCTED instead of sending anything.
            lengthCmd = SigmaProtocol.buildTnuCommand(length,
                  isLongFormat(AutotestFragment.this));
         } catch (RuntimeException e) {
            e.printStackTrace();
         }

         // A stop requested before the count is sent still sends MEX, and posts MESSAGE_TIMEOUT
         // with arg1 -1, which StatusHandler shows as a command timeout.
         if (isStopRequested()) {
            result = AutotestResult.UPLOADFAIL;
            service.sendText("MEX");
            getHandler(AutotestFragment.this).obtainMessage(
                  AutotestFragment.MESSAGE_TIMEOUT,
                  -1,
                  -1,
                  null).sendToTarget();
         }
         else if (lengthCmd.length() > 0) {
            String answer;
            String afterCommand;
            try {
               afterCommand = service.sendCommand(lengthCmd,
                     new ResponseMatcher() {
                        @Override
                        public boolean matches(String answer) {
                           boolean match = false;
                           if (answer.startsWith("SER")) {
                              match = true;
                           }
                           return match;
                        }
                     },
                     4000,
                     Charset.forName("Cp1250"));
            } catch (BluetoothService.BluetoothException e) {
               Log.e(getLogTag(),
                     "Bluetooth timeout when " + "uploading autotest");
               service.sendText("MEX");
               getHandler(AutotestFragment.this).obtainMessage(
                     AutotestFragment.MESSAGE_TIMEOUT,
                     -1,
                     -1,
                     null).sendToTarget();
               // This return skips the disconnect done further down; onPostExecute still
               // disconnects.
               return AutotestResult.UPLOADFAIL;
            }
            if (isDebug(AutotestFragment.this)) {
               Log.d(getLogTag(), "Upload num response:" + afterCommand);
            }
            if (commands != null) {
               // Starts at 1 so the first progress update reads 1/N.
               int i = 1;
               Iterator commandIterator = commands.iterator();
               answer = tvResult;
               while (commandIterator.hasNext()) {
                  String command = (String) commandIterator.next();
                  try {
                     // Each command gets its own prefix from its character count. If the builder
                     // throws, lengthCmd becomes empty and the command is sent without a prefix.
                     lengthCmd = SigmaProtocol.buildSreCommand(command.length(),
                           isLongFormat(AutotestFragment.this));
                  } catch (RuntimeException e) {
                     e.printStackTrace();
                     lengthCmd = "";
                  }
                  // each autotest is sent with its encoded length in front
                  String prefixedCommand = lengthCmd + command;
                  // Progress is published before the stop check, so a stopped upload can show one
                  // more step than was sent.
                  publishProgress(i++);
                  if (isDebug(AutotestFragment.this)) {
                     Log.d(getLogTag(),
                           "Sending autotest:\r" + prefixedCommand);
                  }
                  // Unlike the stop check before the count, this path sends MEX but posts no
                  // message to the handler.
                  if (isStopRequested()) {
                     service.sendText("MEX");
                     return AutotestResult.UPLOADFAIL;
                  }
                  try {
                     answer = service.sendCommand(prefixedCommand,
                           new ResponseMatcher() {
                              @Override
                              public boolean matches(String answer) {
                                 boolean match = false;
                                 if (answer.startsWith("SER")) {
                                    match = true;
                                 }
                                 return match;
                              }
                           },
                           2000,
                           Charset.forName("Cp1250"));
                  } catch (BluetoothService.BluetoothException e) {
                     Log.e(getLogTag(),
                           "Bluetooth timeout when " + "uploading autotest");
                     service.sendText("MEX");
                     getHandler(AutotestFragment.this).obtainMessage(
                           AutotestFragment.MESSAGE_TIMEOUT,
                           -1,
                           -1,
                           null).sendToTarget();
                     service.disconnectByRequest();
                     return AutotestResult.UPLOADFAIL;
                  }
               }
            }
            else {
               answer = tvResult;
            }
            // Runs only after every command got a matching reply. The replies themselves are only
            // logged, not checked.
            service.sendText("MEX");
            service.disconnectByRequest();

            if (isDebug(AutotestFragment.this)) {
               Log.d(getLogTag(), "Answer: " + answer);
            }
         }
         else {
            result = AutotestResult.UPLOAD_NOAUTOTEST_SELCTED;
         }
         return result;
      }

      /**
       * Used when serialLength is 86. Sends each command unchanged and waits up to 6 s for each
       * reply. Only the last reply decides between UPLOADOK and FUNCTIONNOTSUPPORTED.
       */
      public final AutotestResult sendCommands(AutotestResult result,
            String tvResult) {

         String answer;

         if (commands != null) {

            int i = 1;
            Iterator commandIterator = commands.iterator();
            answer = tvResult;
            while (commandIterator.hasNext()) {
               String command = (String) commandIterator.next();
               publishProgress(i++);
               if (isDebug(AutotestFragment.this)) {
                  Log.d(getLogTag(),
                        "Sending autotest:\r" + command);
               }
               // A stop between commands sends MEX\r and posts a timeout message, so the user sees
               // a command-timeout error.
               if (isStopRequested()) {
                  service.sendText("MEX\r");
                  getHandler(AutotestFragment.this).obtainMessage(
                        AutotestFragment.MESSAGE_TIMEOUT,
                        -1,
                        -1,
                        null).sendToTarget();
                  return AutotestResult.UPLOADFAIL;
               }
               try {
                  // Every nested branch sets match to true, so any reply that ends with \r and
                  // contains SER is accepted, including SERFU and SERFUSER.
                  answer = service.sendCommand(command, new ResponseMatcher() {
                     @Override
                     public boolean matches(String answerTemp) {
                        boolean match = false;
                        if (answerTemp.endsWith("\r")) {
                           if (answerTemp.contains("SERFUSER")) {
                              match = true;
                           }
                           else {
                              if (answerTemp.contains("SERFU")) {
                                 match = true;
                              }
                              else {
                                 if (answerTemp.contains("SER")) {
                                    match = true;
                                 }
                              }
                           }
                        }
                        return match;
                     }
                  }, 6000, Charset.forName("Cp1250"));
               } catch (BluetoothService.BluetoothException e) {
                  Log.e(getLogTag(),
                        "Bluetooth timeout when " + "uploading autotest");
                  service.sendText("MEX\r");
                  getHandler(AutotestFragment.this).obtainMessage(
                        AutotestFragment.MESSAGE_TIMEOUT,
                        -1,
                        -1,
                        null).sendToTarget();
                  service.disconnectByRequest();
                  return AutotestResult.UPLOADFAIL;
               }
            }
         }
         else {
            answer = tvResult;
         }

         // This protocol terminates MEX with \r, unlike sendWithLengthPrefix.
         service.sendText("MEX\r");
         service.disconnectByRequest();

         if (isDebug(AutotestFragment.this)) {
            Log.d(getLogTag(), "Answer: " + answer);
         }
         // Only the reply to the last command is examined. For example, a last reply of "SERFU\r"
         // gives FUNCTIONNOTSUPPORTED, and "SER\r" leaves the passed-in UPLOADOK.
         if (answer.contains("SERFU")) {
            result = AutotestResult.FUNCTIONNOTSUPPORTED;
         }
         return result;
      }

      /**
       * Runs on the main thread. Clearing uploadTask lets a later onDestroy null the shared
       * service. The listener is told before the final disconnect, and finished is set last.
       */
      public void onPostExecute(AutotestResult result) {
         setUploadTask(AutotestFragment.this, null);
         if (getListener() != null) {
            getListener().onUploadResult(result);
         }
         service.disconnectByRequest();
         setFinished(AutotestFragment.this, true);
      }

      /**
       * Builds text such as "<label> 3/10" from the 1-based index and the list size. It is skipped
       * when no listener is attached.
       */
      public void onProgressUpdate(Integer... values) {

         if (getListener() != null) {
            String statusUpdate =
                  AutotestFragment.this.getString(R.string.autotest_send_status_update)
                        + " "
                        + values[0]
                        + "/"
                        + commands.size();
            getListener().onStatus(statusUpdate);
         }
      }
   }

   /**
    * Same result as decodeLength; used by receiveRecords and its reply matcher.
    */
   public static int parseLength(String str,
         int first, int second) {
      return decodeLength(str,
            first,
            second);
   }

   // two bytes read as a big-endian unsigned length
   public static int decodeLength(String str,
         int first, int second) {
      // A null string gives 0. In receiveRecords that means no records are requested.
      if (str != null) {

         // The string is re-encoded with DEFAULT_CHARSET and must yield more than `second` bytes.
         // For example, bytes 0x01 and 0x2C at the two indexes give 1*256+44 = 300.
         byte[] bytes = str.getBytes(InstrumentDriver.DEFAULT_CHARSET);

         return SigmaProtocol.unsigned(bytes[first]) * 256
               + SigmaProtocol.unsigned(bytes[second]);
      }
      else {
         return 0;
      }
   }

   /**
    * Sends MWH\r and waits up to 4 s for one of two reply forms: a length-framed reply starting
    * with SWH (serialLength 22) or a line reply ending with SER\r (serialLength 86). It returns OK
    * or INVALID from the validator, or UNABLE_TO_GET_SERIAL on timeout, on a form that disagrees
    * with serialLength, or on any exception.
    */
   public final AutotestFragment.SerialResult checkSerial() {

      AutotestFragment.SerialResult result;

      String answer = null;

      try {
         answer = service.sendCommand("MWH\r", new ResponseMatcher() {
            @Override public boolean matches(String answer) {
               boolean match = false;
               if (answer.startsWith("SWH")) {
                  // A reply of ten characters or fewer is rejected as too short to carry the two
                  // length bytes and a body.
                  if (answer.length() <= 10) {
                     if (isDebug(AutotestFragment.this)) {
                        Log.d(getLogTag(), "Sigma length insufficient:" + answer
                              + " l:"
                              + answer.length());
                     }
                     match = false;
                  }
                  else {
                     byte[] b2 = answer.getBytes(charset);

                     // Bytes 3 and 4 hold a big-endian body length, and the frame is complete when
                     // its total byte count equals that plus the 5 header bytes. For example, 0x00
                     // 0x14 (20) matches only at 25 bytes.
                     int serialNumberLength =
                           SigmaProtocol.unsigned(b2[3]) * 256
                                 + SigmaProtocol.unsigned(b2[4]);

                     if (b2.length == serialNumberLength + 5) {
                        if (isDebug(AutotestFragment.this)) {
                           Log.d(getLogTag(), "Found instrument.:" + answer);
                        }
                        match = true;
                     }
                  }
               }
               else if (answer.endsWith("SER\r")) {
                  match = true;
               }
               return match;
            }
         }, 4000, charset);
      } catch (BluetoothService.BluetoothException e) {
         // After a timeout, answer is null, so the code below is skipped and the method returns
         // UNABLE_TO_GET_SERIAL; the timeout message is posted here as well.
         Log.e(tag, "Bluetooth timeout when connecting to instrument");
         handler.obtainMessage(MESSAGE_TIMEOUT, -1, -1, null)
               .sendToTarget();
         answer = null;
      }

      String serial = null;

      if (answer != null) {

         if (answer.startsWith("SWH")) {
            if (debug) {
               Log.i(tag, "Parsing sigma");
            }
            // The list gets characters 0–5 and 5–7, then each NUL-separated field after offset 7.
            // parseSerial(…, 22) therefore reads the fourth NUL-separated field.
            ArrayList parsedAnswerSigma = new ArrayList();
            parsedAnswerSigma.add(answer.substring(0, 5));
            parsedAnswerSigma.add(answer.substring(5, 7));

            String additionalInfo = answer.substring(7);

            String[] elements2 = additionalInfo.split("\0");
            for (String s : elements2) {
               parsedAnswerSigma.add(s);
               if (debug) {
                  Log.d(tag, s + "\n");
               }
            }
            serial = parseSerial(
                  (String[]) parsedAnswerSigma.toArray(new String[0]), 22);
            // The reply form must agree with the serialLength the caller supplied. Otherwise the
            // wrong-instrument error is posted and the connection dropped before validation.
            if (serialLength != 22) {
               handler.obtainMessage(MESSAGE_ERROR,
                     wrongInstrumentCode,
                     -1,
                     null).sendToTarget();
               service.disconnectByRequest();
               return AutotestFragment.SerialResult.UNABLE_TO_GET_SERIAL;
            }
            if (debug) {
               Log.i(tag, "Parsing sigma finished");
            }
         }
         else {
            // Line replies are split on \r, and parseSerial(…, 86) reads the seventh line.
            String[] elements1 = answer.split("\r");
            serial = parseSerial(elements1, 86);
            if (serialLength != 86) {
               handler.obtainMessage(MESSAGE_ERROR,
                     wrongInstrumentCode,
                     -1,
                     null).sendToTarget();
               service.disconnectByRequest();
               return AutotestFragment.SerialResult.UNABLE_TO_GET_SERIAL;
            }
         }
         if (debug) {
            Log.i(tag, "Serial " + serial);
         }
         // Any exception from the validator or from the context lookup is caught here, and the
         // method falls through to UNABLE_TO_GET_SERIAL.
         try {
            if (SerialValidator.isValidSerial(getActivity().getApplicationContext(), serial)) {
               result = AutotestFragment.SerialResult.OK;
            }
            else {
               result = AutotestFragment.SerialResult.INVALID;
            }
            return result;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      return AutotestFragment.SerialResult.UNABLE_TO_GET_SERIAL;
   }

   /**
    * Returns null for an unknown number or too few elements. For 86, the replacements apply
    * anywhere in the string, not only at the start: "07:AB12 " becomes "AB12". For 22, the element
    * is only trimmed.
    */
   public final String parseSerial(String[] elements,
         int number) {
      String serialnumber = null;
      switch (number) {
         case 86:
            if (elements.length > 6) {
               serialnumber =
                     elements[6].replace("07.", "").replace("07:", "").replace("7:",
                           "").trim();
            }
            break;
         case 22:
            if (elements.length > 5) {
               serialnumber = elements[5].trim();
            }
            break;
      }
      return serialnumber;
   }

   /**
    * Unlike startUpload, this fetches the service and clears any earlier connection on the calling
    * thread. DownloadTask relies on service already being set when doInBackground starts.
    */
   public void startDownload(String deviceAddress,
         int serialLength,
         boolean longFormat) {
      handler = new StatusHandler();
      service = BluetoothService.getInstance(handler);
      // state 0: idle, state 3: connected
      if (service != null) {
         if (service.getState() == 0) {
            service.stop();
         }
         if (service.getState() == BluetoothService.STATE_CONNECTED) {
            service.disconnectByRequest();
         }
      }
      downloadTask = new DownloadTask(deviceAddress,
            serialLength,
            longFormat);
      downloadTask.execute();
   }

   public boolean isFinished() {
      return finished;
   }

   public static ArrayList getDownloadedAutotests(AutotestFragment fragment) {
      return fragment.downloadedAutotests;
   }

   public static String getLogTag() {
      return tag;
   }

   /**
    * Static wrapper that both tasks call from their worker threads.
    */
   public static AutotestFragment.SerialResult runSerialCheck(AutotestFragment autotestFragment) {
      AutotestFragment.SerialResult result = autotestFragment.checkSerial();
      return result;
   }

   public static Boolean isStopRequested() {
      return stopRequested;
   }

   public static int getWrongInstrumentCode() {
      return wrongInstrumentCode;
   }

   /**
    * OK means the serial validated, INVALID means it was read but not accepted, and
    * UNABLE_TO_GET_SERIAL covers timeouts, form mismatches and exceptions.
    */
   public enum SerialResult {

      OK,
      INVALID,
      UNABLE_TO_GET_SERIAL
   }

   /**
    * Downloads autotests as raw reply strings in the order received. The returned list is never
    * null, and it is empty after a cancel or a failed serial check.
    */
   public class DownloadTask extends AsyncTask<Void, Integer, ArrayList> {

      public final String deviceAddress;
      public ArrayList received;

      public DownloadTask(String deviceAddress,
            int serialLength,
            boolean longFormat) {
         this.received = null;
         this.deviceAddress = deviceAddress;
         setFinished(AutotestFragment.this, false);
         setStopRequested(false);
         setSerialLength(AutotestFragment.this, serialLength);
         setLongFormat(AutotestFragment.this, longFormat);
      }

      /**
       * Connects the device whose address was given, polls every 500 ms until connected, then
       * validates the serial and receives autotests into messages.
       */
      public ArrayList doInBackground(Void... params) {
         ArrayList<String> messages = new ArrayList<String>();
         boolean cancelled = false;

         BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
               .getRemoteDevice(deviceAddress);

         service.connectDevice(device,
               isSecure(AutotestFragment.this),
               isReconnect(AutotestFragment.this));

         while (service.getState() != BluetoothService.STATE_CONNECTED) {

            try {
               Thread.sleep(500);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            if (isStopRequested()) {
               cancelled = true;
               break;
            }
         }

         // A cancelled connection returns the empty list, which onPostExecute still delivers to
         // the listener.
         if (cancelled) {
            service.disconnectByRequest();
            return messages;
         }

         AutotestFragment.SerialResult serialResult =
               AutotestFragment.runSerialCheck(AutotestFragment.this);

         if (serialResult == AutotestFragment.SerialResult.OK) {
            receiveAutotests(cancelled, messages);
         } else if (serialResult
               == AutotestFragment.SerialResult.INVALID) {
            // As in UploadTask, onRetry is called on this worker thread, and receiving continues
            // after 10 seconds.
            if (getListener() != null) {
               getListener().onRetry();
            }
            try {
               Thread.sleep(10000);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
            receiveAutotests(cancelled, messages);
         } else if (serialResult
               == AutotestFragment.SerialResult.UNABLE_TO_GET_SERIAL) {
            // 66: the instrument info could not be read
            handler.obtainMessage(
                  AutotestFragment.MESSAGE_ERROR,
                  66,
                  -1,
                  null).sendToTarget();
            service.disconnectByRequest();
         }

         return messages;
      }

      /**
       * Dispatches on serialLength, then sends MEX\r and disconnects whichever protocol ran.
       */
      public final void receiveAutotests(boolean cancelled,
            ArrayList<String> messages) {
         if (messages != null) {
            if (getSerialLength(AutotestFragment.this) == 86) {
               receiveMessages(cancelled, messages);
            }
            if (getSerialLength(AutotestFragment.this) == 22) {
               receiveRecords(cancelled, messages,
                     isLongFormat(AutotestFragment.this));
            }
         }

         if (service != null) {
            service.sendText("MEX\r");
            service.disconnectByRequest();
         }
      }

      /**
       * Asks for MSG;1 through MSG;50 in turn and stops early at a bare "SER\r". For example, if
       * the third request returns "SER\r", two messages are kept. A timeout sets the local
       * cancelled flag, which ends the loop without reaching the caller.
       */
      public final void receiveMessages(boolean cancelled,
            ArrayList<String> messages) {
         String answer;
         if (isDebug(AutotestFragment.this)) {
            Log.d(getLogTag(), "Receiving autotests\r");
         }
         int i;
         for (i = 1; i <= 50 && !cancelled; i++) {
            String msgCode = "MSG;" + i + "\r";
            try {
               answer = service.sendCommand(msgCode, new ResponseMatcher() {
                  @Override
                  public boolean matches(String answer) {
                     boolean match = false;
                     // A record reply starts with "N;" and ends with "\rSER\r"; a bare "SER\r" is
                     // the end marker.
                     if (answer.startsWith("N;") && answer.endsWith(
                           "\rSER\r")) {
                        match = true;
                     }
                     else {
                        if (answer.equals("SER\r")) {
                           match = true;
                        }
                     }
                     return match;
                  }
               }, 5000, Charset.forName("Cp1250"));
            } catch (BluetoothService.BluetoothException e) {
               Log.e(getLogTag(),
                     "Bluetooth timeout when downloading autotest");
               getHandler(AutotestFragment.this).obtainMessage(
                     AutotestFragment.MESSAGE_TIMEOUT,
                     -1,
                     -1,
                     null).sendToTarget();
               cancelled = true;
               answer = null;
            }
            if (answer != null) {
               // a bare "SER\r" means there are no more autotests
               if (answer.equals("SER\r")) {
                  break;
               }
               // Progress carries the 1-based request number, which is also the count of records
               // kept so far.
               messages.add(answer);
               publishProgress(i);
            }
         }
      }

      /**
       * Asks for the record count with WNU or TNU, then fetches that many records with WRE or TRE,
       * and closes with WEX or TEX. The W commands are used when longFormat is set. A timeout on
       * the count skips the rest, so not even the exit command is sent.
       */
      public final void receiveRecords(boolean cancelled,
            ArrayList<String> messages, boolean longFormat) {
         String getLengthCode;
         String numResponse = null;

         if (isDebug(AutotestFragment.this)) {
            Log.d(getLogTag(), "Receiving autotests\r");
         }

         getLengthCode = longFormat ? "WNU" : "TNU";
         try {
            numResponse =
                  service.sendCommand(getLengthCode, new ResponseMatcher() {
                     @Override
                     public boolean matches(String answer) {
                        boolean match;
                        // The count reply must be exactly six characters. Positions 4 and 5 carry
                        // the big-endian count, so for example SNU followed by 0x00 and 0x03 gives
                        // 3 records.
                        if (answer.startsWith("SNU") && answer.length() == 6) {
                           match = true;
                        }
                        else {
                           match = false;
                        }
                        return match;
                     }
                  }, 2000, Charset.forName("Cp1250"));
         } catch (BluetoothService.BluetoothException e) {
            Log.e(getLogTag(),
                  "Bluetooth timeout when downloading autotest");
            getHandler(AutotestFragment.this).obtainMessage(
                  AutotestFragment.MESSAGE_TIMEOUT,
                  -1,
                  -1,
                  null).sendToTarget();
            cancelled = true;
            numResponse = null;
         }

         if (!cancelled) {
            int num = parseLength(numResponse, 4, 5);

            for (int i = 0; i < num; i++) {
               String answer;
               // Published with the 0-based index before each request, so the first update shows
               // 0.
               publishProgress(i);
               if (cancelled) {
                  break;
               }
               String receiveCode = longFormat ? "WRE" : "TRE";
               try {
                  answer = service.sendCommand(receiveCode,
                        new ResponseMatcher() {
                           @Override
                           public boolean matches(String answer) {
                              boolean match = false;
                              if (answer.startsWith("SRE")
                                    && answer.length() >= 5) {
                                 // Positions 3 and 4 give the payload length, and the reply is
                                 // complete when its length minus the five header characters
                                 // equals it. For example, SRE, 0x00, 0x0A plus 10 characters
                                 // matches at length 15.
                                 int len = AutotestFragment.parseLength(answer,
                                       3,
                                       4);
                                 if (answer.length() - 5 == len) {
                                    match = true;
                                 }
                              }
                              return match;
                           }
                        },
                        4000,
                        Charset.forName("Cp1250"));
               } catch (BluetoothService.BluetoothException e) {
                  Log.e(getLogTag(),
                        "Bluetooth timeout when downloading autotest");
                  getHandler(AutotestFragment.this).obtainMessage(
                        AutotestFragment.MESSAGE_TIMEOUT,
                        -1,
                        -1,
                        null).sendToTarget();
                  answer = null;
                  cancelled = true;
               }
               // A record timeout ends the loop, but the exit command below still runs because the
               // enclosing check was made earlier.
               if (cancelled) {
                  break;
               }
               if (answer != null) {
                  messages.add(answer);
               }
            }

            String exitCode;
            String answer = null;
            exitCode = longFormat ? "WEX" : "TEX";
            try {
               answer = service.sendCommand(exitCode, new ResponseMatcher() {
                  @Override public boolean matches(String answer) {
                     boolean match;
                     // Character 3 of the exit reply is read as a status. A NUL there is only
                     // logged and does not change the downloaded list.
                     if (answer.startsWith("SER") && answer.length() >= 4) {
                        match = true;
                     }
                     else {
                        match = false;
                     }
                     return match;
                  }
               }, 2000, Charset.forName("Cp1250"));
            } catch (BluetoothService.BluetoothException e) {
               Log.e(getLogTag(),
                     "Error exiting when " + "downloading autotest");
               getHandler(AutotestFragment.this).obtainMessage(
                     AutotestFragment.MESSAGE_TIMEOUT,
                     -1,
                     -1,
                     null).sendToTarget();
            }

            if (answer != null) {
               if (answer.charAt(3) == 0) {
                  Log.e(getLogTag(),
                        "Error exiting when downloading autotest, status 0");
               }
            }
         }
      }

      /**
       * Stores the list and hands it to the listener if one is attached, then clears the stored
       * copy. Without a listener the list stays in downloadedAutotests. The service is
       * disconnected and finished is set last.
       */
      public void onPostExecute(ArrayList result) {

         setDownloadedAutotests(AutotestFragment.this, result);
         downloadTask = null;
         // Without a listener (the activity is stopped) the list waits for onResume.
         if (getListener() != null) {
            getListener().onAutotestsReceived(getDownloadedAutotests(AutotestFragment.this));
            setDownloadedAutotests(AutotestFragment.this, null);
         }

         if (service != null) {
            service.disconnectByRequest();
         }


         setFinished(AutotestFragment.this, true);
      }

      /**
       * Download progress shows only the current index, since the total is not known to this
       * callback.
       */
      public void onProgressUpdate(Integer... values) {
         if (getListener() != null) {
            String statusUpdate =
                  getString(R.string.autotest_receive_status_update)
                        + " "
                        + values[0];
            getListener().onStatus(statusUpdate);
         }
      }
   }

   /**
    * These static accessors let the inner tasks read and write fragment state, and each setter
    * returns the value it stored.
    */
   public static int setSerialLength(AutotestFragment autotestFragment,
         int value) {
      autotestFragment.serialLength = value;
      return value;
   }

   public static boolean isLongFormat(AutotestFragment autotestFragment) {
      return autotestFragment.longFormat;
   }

   public static boolean setLongFormat(AutotestFragment autotestFragment,
         boolean value) {
      autotestFragment.longFormat = value;
      return value;
   }

   public static int getSerialLength(AutotestFragment autotestFragment) {
      return autotestFragment.serialLength;
   }

   /**
    * Static, so a stop reaches whichever task is running, no matter which fragment instance
    * started it.
    */
   public static Boolean setStopRequested(Boolean value) {
      stopRequested = value;
      return value;
   }

   public static Boolean setFinished(AutotestFragment autotestFragment,
         Boolean b) {
      autotestFragment.finished = b;
      return b;
   }

   public static AutotestFragment.StatusHandler getHandler(AutotestFragment autotestFragment) {
      return autotestFragment.handler;
   }

   public static boolean isReconnect(AutotestFragment autotestFragment) {
      return autotestFragment.reconnect;
   }

   /**
    * Clears the static listener for every instance. Tasks check getListener() before each
    * callback, so a download finishing meanwhile stays in downloadedAutotests.
    */
   public void clearListener() {
      listener = null;
   }

   /**
    * Only the handler is created here. The upload task fetches and resets the shared service
    * itself in doInBackground.
    */
   public void startUpload(String deviceAddress, ArrayList commands,
         int serialLength,
         boolean longFormat) {
      handler = new StatusHandler();
      uploadTask =
            new UploadTask(deviceAddress, commands, serialLength, longFormat);
      uploadTask.execute();
   }

   /**
    * Read by the tasks when they call connectDevice, so this must be set before startUpload or
    * startDownload.
    */
   public void setConnectionOptions(boolean secure, boolean reconnect) {
      this.secure = secure;
      this.reconnect = reconnect;
   }

   /**
    * Retaining the instance keeps this fragment object, and the tasks bound to it, alive across
    * activity re-creation.
    */
   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      setRetainInstance(true);
   }

   public static boolean isSecure(AutotestFragment autotestFragment) {
      return autotestFragment.secure;
   }

   public void setListener(Listener listener) {
      AutotestFragment.listener = listener;
   }

   public static Listener getListener() {
      return listener;
   }

   public static ArrayList setDownloadedAutotests(AutotestFragment autotestFragment,
         ArrayList automatedAutotests) {
      autotestFragment.downloadedAutotests = automatedAutotests;
      return automatedAutotests;
   }

   public static UploadTask setUploadTask(AutotestFragment autotestFragment, UploadTask task) {
      autotestFragment.uploadTask = task;
      return task;
   }

   public static boolean isDebug(AutotestFragment autotestFragment) {
      return autotestFragment.debug;
   }

   /**
    * Always disconnects. The shared service reference is dropped only when both task references
    * are null; onPostExecute clears them when a task finishes.
    */
   @Override
   public void onDestroy() {
      super.onDestroy();
      if (service != null) {
         service.disconnectByRequest();
         if (uploadTask == null && downloadTask == null) {
            service = null;
         }
      }
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   /**
    * Takes effect only where the tasks poll isStopRequested: while connecting and between upload
    * commands.
    */
   public void requestStop() {
      setStopRequested(true);
   }

   /**
    * onStatus, onUploadResult and onAutotestsReceived are called from AsyncTask main-thread
    * callbacks, and onError from StatusHandler. onRetry is called on the background worker thread.
    */
   public interface Listener {

      void onAutotestsReceived(ArrayList result);

      void onError(int resourceId);

      void onRetry();

      void onStatus(String statusUpdate);

      void onUploadResult(AutotestResult result);
   }

   /**
    * Created through the no-argument Handler constructor, so it delivers on the Looper of the
    * thread that called startUpload or startDownload. It maps posted error and timeout codes to
    * listener errors given as string resource ids.
    */
   public static class StatusHandler extends Handler {

      /**
       * When set, logs every incoming message and state change.
       */
      public boolean verbose = false;

      @Override
      public void handleMessage(Message msg) {

         if (verbose) {
            Log.d(LogTag.getLogTag(),
                  "handleMessage " + msg.what);
         }

         switch (msg.what) {
            case MESSAGE_STATE_CHANGE:
               if (verbose) {
                  Log.i(LogTag.getLogTag(),
                        "MESSAGE_STATE_CHANGE: " + msg.arg1);
               }
               break;
            case MESSAGE_ERROR:
               // Three independent checks follow: an ERROR long of 1 in the data bundle means a
               // connection failure, arg1 66, and arg1 equal to the wrong-instrument code. Each
               // one sets the stop flag so that a task polling for connection ends.
               Log.e(getLogTag(), "Error:" + msg.arg1);
               if (msg.getData().getLong(AutotestFragment.ERROR) == 1) {
                  Log.e(getLogTag(),
                        "Unable to connect to device!!!");
                  setStopRequested(true);
                  if (getListener() != null) {
                     getListener().onError(
                           R.string.unable_to_connect_message);
                  }
               }
               // 66: the instrument info could not be read
               if (msg.arg1 == 66) {
                  Log.e(getLogTag(),
                        "Unable to obtain device info!!!");
                  setStopRequested(true);
                  if (getListener() != null) {
                     getListener().onError(
                           R.string.instrument_not_recognized_alert_msg);
                  }
               }
               if (msg.arg1 == getWrongInstrumentCode()) {
                  setStopRequested(true);
                  if (getListener() != null) {
                     getListener().onError(
                           R.string.wrong_instrument_connected_autotest);
                  }
               }
               break;
            case AutotestFragment.MESSAGE_TIMEOUT:
               // Every timeout this fragment posts uses arg1 -1; any other arg1 is ignored.
               if (msg.arg1 == -1) {
                  if (getListener() != null) {
                     getListener().onError(
                           R.string.timeout_sending_command);
                  }
               }
               break;
         }
      }

      /**
       * Uses the default Handler constructor, which binds this handler to the current thread's
       * Looper.
       */
      public StatusHandler() {
      }
   }
}
