package decode;

/**
 * Result of one segment pass: the finished field, if any, and whether decoding of the block is
 * done.
 */
final class DecodeStep {

    private final DecodedField field;
    private final boolean finished;

    DecodeStep(boolean finished) {
        this(null, finished);
    }

    DecodeStep(DecodedField field, boolean finished) {
        this.field = field;
        this.finished = finished;
    }

    DecodedField getField() {
        return field;
    }

    boolean isFinished() {
        return finished;
    }
}
