/*
 * Sets the contract every instrument driver fills: connecting and disconnecting over a
 * BluetoothService, sending command lists, reading values and results while reporting progress,
 * and giving its name, model and status. ControlFragment uses the getStatus code to pick its
 * layout and buttons.
 */
package app.instrument;

import java.nio.charset.Charset;
import java.util.List;

import app.bluetooth.BluetoothService;

import instrument.protocol.InstrumentException;

import si.melnerix.apat.ProgressListener;

public abstract class InstrumentDriver {

    public Charset charset;
    public String[] options;
    public double offset;
    public static final Charset DEFAULT_CHARSET = Charset.forName("ISO-8859-1");

    /**
     * Every driver starts with ISO-8859-1 text encoding and a zero offset; options stays null
     * until a subclass sets it.
     */
    public InstrumentDriver() {
        charset = DEFAULT_CHARSET;
        offset = 0.0;
    }

    public abstract void reset();

    public abstract void connect(BluetoothService btService) throws InstrumentException;

    public abstract int sendCommand(BluetoothService btService, List commands) throws InstrumentException;

    public abstract boolean isReady();

    public abstract boolean accepts(String message);

    public abstract List readValues(BluetoothService btService, ProgressListener progressUpdater) throws InstrumentException;

    public abstract List readResults(BluetoothService btService, ProgressListener progressUpdater) throws InstrumentException;

    public abstract void disconnect(BluetoothService btService)  throws InstrumentException;

    public abstract boolean isConnected();

    public abstract String getName();

    public abstract String getModel();

    public abstract int getStatus();
}
