/*
 * Holds a command string, its codec and a parameter set later; toString shows both strings as they
 * are and in hex.
 */
package app.bluetooth;

import util.HexUtil;

public class Command {
    public final String command;
    public final CommandCodec encoder;
    public String parameter;

    public Command(String command, CommandCodec encoder) {
        this.encoder = encoder;
        this.command = command;
    }

    @Override
    public String toString() {
        return String.format("Command:%s/%s (hex %s/%s)", new Object[]{this.command, this.parameter, HexUtil.toHex(this.command), HexUtil.toHex(this.parameter)});
    }
}
