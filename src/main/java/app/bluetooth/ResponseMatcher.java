package app.bluetooth;

/**
 * Decides whether the text received so far is the complete reply to a command sent with
 * BluetoothService.sendCommand.
 */
public interface ResponseMatcher {
    boolean matches(String response);
}
