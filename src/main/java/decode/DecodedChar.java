package decode;

/**
 * One decoded character and the bit position after it. '$' stands for FNC1, the field end.
 */
final class DecodedChar {

    static final char FIELD_END = '$';

    private final int newPosition;
    private final char value;

    DecodedChar(int newPosition, char value) {
        this.newPosition = newPosition;
        this.value = value;
    }

    int getNewPosition() {
        return newPosition;
    }

    char getValue() {
        return value;
    }

    boolean isFieldEnd() {
        return value == FIELD_END;
    }
}
