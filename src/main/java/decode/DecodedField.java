package decode;

/**
 * Text decoded up to newPosition. A field that ended after the first digit of a numeric pair
 * carries the second digit as its remaining value.
 */
final class DecodedField {

    private final int newPosition;
    private final String newString;
    private final int remainingValue;
    private final boolean remaining;

    DecodedField(int newPosition, String newString) {
        this.newPosition = newPosition;
        this.newString = newString;
        this.remaining = false;
        this.remainingValue = 0;
    }

    DecodedField(int newPosition, String newString, int remainingValue) {
        this.newPosition = newPosition;
        this.newString = newString;
        this.remaining = true;
        this.remainingValue = remainingValue;
    }

    int getNewPosition() {
        return newPosition;
    }

    String getNewString() {
        return newString;
    }

    boolean isRemaining() {
        return remaining;
    }

    int getRemainingValue() {
        return remainingValue;
    }
}
