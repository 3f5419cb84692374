package instrument.protocol;

/**
 * Failure while talking to the instrument (timeout, error reply, wrong checksum).
 */
public class InstrumentException extends Exception {

    public InstrumentException(String message) {
        super(message);
    }
}
