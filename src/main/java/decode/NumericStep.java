package decode;

import com.google.zxing.FormatException;

/**
 * Two digits read from one numeric block. A digit value of 10 marks the field end (FNC1).
 */
final class NumericStep {

    static final int FIELD_END = 10;

    private final int newPosition;
    private final int firstDigit;
    private final int secondDigit;

    /**
     * Each digit must be 0 to 10; anything else is a malformed block.
     */
    NumericStep(int newPosition, int firstDigit, int secondDigit) throws FormatException {
        if (firstDigit < 0 || firstDigit > FIELD_END || secondDigit < 0 || secondDigit > FIELD_END) {
            throw FormatException.getFormatInstance();
        }
        this.newPosition = newPosition;
        this.firstDigit = firstDigit;
        this.secondDigit = secondDigit;
    }

    int getNewPosition() {
        return newPosition;
    }

    int getFirstDigit() {
        return firstDigit;
    }

    int getSecondDigit() {
        return secondDigit;
    }

    boolean isFirstDigitEnd() {
        return firstDigit == FIELD_END;
    }

    boolean isSecondDigitEnd() {
        return secondDigit == FIELD_END;
    }
}
