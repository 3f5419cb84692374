package decode;

/**
 * Read position and current encodation mode of a FieldDecoder. A new cursor starts at bit 0 in
 * numeric mode.
 */
final class BitCursor {

    private enum Mode {
        NUMERIC,
        ALPHA,
        ISO
    }

    private int position;
    private Mode mode = Mode.NUMERIC;

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    void incrementPosition(int delta) {
        position += delta;
    }

    boolean isAlpha() {
        return mode == Mode.ALPHA;
    }

    boolean isIso() {
        return mode == Mode.ISO;
    }

    void setNumeric() {
        mode = Mode.NUMERIC;
    }

    void setAlpha() {
        mode = Mode.ALPHA;
    }

    void setIso() {
        mode = Mode.ISO;
    }
}
