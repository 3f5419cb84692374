/*
 * Turns a bit array into text by reading variable-width codes in three modes: two-digit numeric
 * pairs, an alphanumeric set and a wider ISO set. decodeAll calls decodeBlock repeatedly;
 * decodeBlock clears the shared buffer, moves the shared cursor and runs decodeNextField.
 * decodeNextField dispatches on the cursor's current mode to a segment decoder. Each segment
 * decoder reads characters while its start test passes, then either ends the field or consumes a
 * switch pattern and changes mode. decodeBlock does not reset the cursor's mode, so each block
 * starts in the mode the previous one left.
 */
package decode;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

/**
 * Decodes text fields from a bit source, switching between numeric,
 * alphanumeric and ISO character modes.
 *
 */
final public class FieldDecoder {
    /**
     * The start tests compare positions against bits.getSize() before reading, so the segment
     * decoders only read codes that fit.
     */
    public final BitArray bits;
    /**
     * Holds the read position and current mode, shared by all segment decoders and kept between
     * decodeBlock calls, so decoding on one instance must run one call at a time.
     */
    public final BitCursor cursor = new BitCursor();
    /**
     * Text of the block being decoded: decodeBlock clears it, the segment decoders append to it,
     * and each DecodedField takes a toString snapshot of it.
     */
    public final StringBuilder sb = new StringBuilder();

    /**
     * Creates an instance of FieldDecoder.
     *
     * @param bits BitArray used by the decoder
     */
    public FieldDecoder(BitArray bits) {
        this.bits = bits;
    }

    /**
     * Helper method for reading an unsigned number from a bit source. The returned number is the
     * decimal value of the bits read. Bits are read starting from the most significant bit.
     *
     * @param bits    BitArray to read from
     * @param index   Start index in bit source
     * @param numBits Number of bits to read
     * @return Returns decimal value of read bits
     */
    public static int readBits(BitArray bits, int index, int numBits) {
        // Bit index+i gets weight 2^(numBits-i-1), so the first bit read is the most significant:
        // bits 1,0,1 with numBits 3 give 4 + 1 = 5.
        int result = 0;
        for (int i = 0; i < numBits; i++)
            if (bits.get(index + i))
                result |= (1 << (numBits - i - 1));
        return result;
    }

    /**
     * @param padf buffer the decoded text is appended to
     * @param expectedLength bit position to start decoding at
     * @return the contents of the buffer after decoding
     */
    public String decodeAll(StringBuilder padf, int expectedLength) throws FormatException, NotFoundException
    {
        // Leftover digit from the previous block, placed at the front of the next block's buffer;
        // null when there is none.
        String last = null;
        for (; ; ) {
            DecodedField result = decodeBlock(expectedLength, last);
            // ValueMapper.map converts the block's raw text; a null result adds nothing, but the
            // loop still advances.
            String text = ValueMapper.map(result.getNewString());
            if (text != null)
                padf.append(text);
            if (result.isRemaining())
                last = String.valueOf(result.getRemainingValue());
            else
                last = null;
            // The loop ends only when a block finishes at the position it started from; every
            // other pass moves expectedLength forward to the new position.
            if (expectedLength == result.getNewPosition())
                break;
            expectedLength = result.getNewPosition();
        }
        return padf.toString();
    }

    /**
     * Reads one alphanumeric character at index and returns it with the position just after it;
     * any code outside the mapped ranges throws the unchecked IllegalStateException, so callers
     * test isAlphaStart first.
     */
    public final DecodedChar decodeAlphanumeric(int index) {
        int a5Val = readValue(index, 5);
        if (a5Val == 15) {
            return new DecodedChar(index + 5, '$');
        }
        // A 5-bit code of 5 to 14 gives a digit: 5 + 43 = 48, which is '0', and 14 gives '9'.
        if (a5Val >= 5 && a5Val < 15) {
            return new DecodedChar(index + 5, (char) (a5Val + 43));
        }
        int a6Val = readValue(index, 6);
        // A 6-bit code of 32 to 57 gives an upper-case letter: 32 + 33 = 65, which is 'A', and 57
        // gives 'Z'.
        if (a6Val >= 32 && a6Val < 58) {
            return new DecodedChar(index + 6, (char) (a6Val + 33));
        }
        char c;
        switch (a6Val) {
            case 58:
                c = '*';
                break;
            case 59:
                c = ',';
                break;
            case 60:
                c = '-';
                break;
            case 61:
                c = '.';
                break;
            case 62:
                c = '/';
                break;
            default:
                throw new IllegalStateException("Decoding invalid alphanumeric value: " + a6Val);
        }
        return new DecodedChar(index + 6, c);
    }

    /**
     * Decodes one field starting at bit index, with any leftover digit in front of its text. The
     * result carries the cursor's final position and the buffer. A remaining digit is passed on
     * only when decodeNextField returned a non-null field that has one.
     */
    public DecodedField decodeBlock(int index, String last) throws FormatException {
        sb.setLength(0);
        if (last != null){
            sb.append(last);
        }
        cursor.setPosition(index);
        DecodedField lastDecoded = decodeNextField();
        if (lastDecoded != null && lastDecoded.isRemaining()) {
            return new DecodedField(cursor.getPosition(), sb.toString(), lastDecoded.getRemainingValue());
        } else {
            return new DecodedField(cursor.getPosition(), sb.toString());
        }
    }

    /**
     * Reads one ISO-mode character; its 5-bit codes match decodeAlphanumeric, and 7-bit and 8-bit
     * codes add letters of both cases and punctuation.
     */
    public final DecodedChar decodeIsoChar(int index) throws FormatException {
        char c;
        int a5Val = readValue(index, 5);
        if (a5Val == 15) {
            return new DecodedChar(index + 5, '$');
        }
        if (a5Val >= 5 && a5Val < 15) {
            return new DecodedChar(index + 5, (char) (a5Val + 43));
        }
        int a7Val = readValue(index, 7);
        // 7-bit codes 64 to 89 add 1: 64 becomes 65, which is 'A', and 89 becomes 'Z'.
        if (a7Val >= 64 && a7Val < 90) {
            return new DecodedChar(index + 7, (char) (a7Val + 1));
        }
        // 7-bit codes 90 to 115 add 7: 90 becomes 97, which is 'a', and 115 becomes 'z'.
        if (a7Val >= 90 && a7Val < 116) {
            return new DecodedChar(index + 7, (char) (a7Val + 7));
        }
        // The 8-bit codes 232 to 252 are looked up one by one; isIsoStart accepts this same range,
        // so after a true start test the default is never reached.
        switch (readValue(index, 8)) {
            case 232:
                c = '!';
                break;
            case 233:
                c = '\"';
                break;
            case 234:
                c = '%';
                break;
            case 235:
                c = '&';
                break;
            case 236:
                c = '\'';
                break;
            case 237:
                c = '(';
                break;
            case 238:
                c = ')';
                break;
            case 239:
                c = '*';
                break;
            case 240:
                c = '+';
                break;
            case 241:
                c = ',';
                break;
            case 242:
                c = '-';
                break;
            case 243:
                c = '.';
                break;
            case 244:
                c = '/';
                break;
            case 245:
                c = ':';
                break;
            case 246:
                c = ';';
                break;
            case 247:
                c = '<';
                break;
            case 248:
                c = '=';
                break;
            case 249:
                c = '>';
                break;
            case 250:
                c = '?';
                break;
            case 251:
                c = '_';
                break;
            case 252:
                c = ' ';
                break;
            default:
                // Unlike decodeAlphanumeric, an unmapped code raises the checked FormatException.
                throw FormatException.getFormatInstance();
        }
        return new DecodedChar(index + 8, c);
    }

    // A digit value of 10 marks the end of the field.
    public final NumericStep decodeNumeric(int index) throws FormatException {
        // With fewer than seven bits left, a 4-bit value of 0 gives two end markers, and any other
        // value v gives digit v - 1 followed by an end marker, so 0101 (5) yields 4 then end;
        // either way the cursor jumps to the end of the array.
        if (index + 7 > bits.getSize()) {
            int numVal = readValue(index, 4);
            if (numVal == 0) {
                return new NumericStep(bits.getSize(), 10, 10);
            }
            return new NumericStep(bits.getSize(), numVal - 1, 10);
        }
        // Otherwise the 7-bit value minus 8 holds both digits as first * 11 + second: 53 - 8 = 45
        // gives 4 and 1. isNumericBlockStart requires one of the first four bits to be set, so the
        // value is at least 8 and the result is never negative.
        int n7Val = readValue(index, 7) - 8;
        return new NumericStep(index + 7, n7Val / 11, n7Val % 11);
    }

    public int readValue(int index, int numBits) {
        return readBits(bits, index, numBits);
    }

    /**
     * True only when three whole bits remain at index and all of them are zero; a shorter tail
     * returns false.
     */
    public final boolean isZeroPadding(int index) {
        int end = index + 3;
        if (end > bits.getSize()) {
            return false;
        }
        for (int i = index; i < end; i++) {
            if (bits.get(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tests for the five-bit pattern 00100. The loop stops at the array end, so a shorter tail
     * passes if the bits it has fit the pattern (with only 001 left it returns true); at least one
     * bit must remain.
     */
    public final boolean isNumericStart(int index) {
        if (index + 1 > bits.getSize()) {
            return false;
        }
        for (int i = 0; i < 5 && i + index < bits.getSize(); i++) {
            if (i == 2) {
                if (!bits.get(index + 2)) {
                    return false;
                }
            } else if (bits.get(index + i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when up to four bits at index are all zero; like isNumericStart, it accepts a tail
     * shorter than four bits but needs at least one bit.
     */
    public final boolean isEndPadding(int index) {
        if (index + 1 > bits.getSize()) {
            return false;
        }
        for (int i = 0; i < 4 && i + index < bits.getSize(); i++) {
            if (bits.get(index + i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors decodeAlphanumeric's ranges, so decoding after a true result cannot throw: a 5-bit
     * value of 5 to 15, or a 6-bit value up to 62, each read only when enough bits exist.
     */
    public final boolean isAlphaStart(int index) {
        if (index + 5 > bits.getSize()) {
            return false;
        }
        int a5Val = readValue(index, 5);
        if (a5Val >= 5 && a5Val < 16) {
            return true;
        }
        if (index + 6 > bits.getSize()) {
            return false;
        }
        int a6Val = readValue(index, 6);
        if (a6Val < 16 || a6Val >= 63) {
            return false;
        }
        return true;
    }

    /**
     * Accepts exactly the codes decodeIsoChar maps, checking 5, 7 and 8 bits in turn and returning
     * false as soon as the next width would run past the array end.
     */
    public final boolean isIsoStart(int index) {
        if (index + 5 > bits.getSize()) {
            return false;
        }
        int a5Val = readValue(index, 5);
        if (a5Val >= 5 && a5Val < 16) {
            return true;
        }
        if (index + 7 > bits.getSize()) {
            return false;
        }
        int a7Val = readValue(index, 7);
        if (a7Val >= 64 && a7Val < 116) {
            return true;
        }
        if (index + 8 > bits.getSize()) {
            return false;
        }
        int a8Val = readValue(index, 8);
        if (a8Val < 232 || a8Val >= 253) {
            return false;
        }
        return true;
    }

    /**
     * Near the end (fewer than seven bits), a pair can start whenever at least four bits remain.
     * Otherwise a pair starts when any of the first four bits is set; four zero bits end the
     * numeric run, and decodeNumericSegment then checks them with isEndPadding.
     */
    public final boolean isNumericBlockStart(int index) {
        if (index + 7 > bits.getSize()) {
            return index + 4 <= bits.getSize();
        }
        for (int i = index; i < index + 3; i++) {
            if (bits.get(i)) {
                return true;
            }
        }
        return bits.get(index + 3);
    }

    /**
     * Appends alphanumeric characters until one ends the field, which returns a finished step
     * holding the buffered text, or until the start test fails.
     */
    public final DecodeStep decodeAlphaSegment() {
        while (isAlphaStart(cursor.getPosition())) {
            DecodedChar decodedChar = decodeAlphanumeric(cursor.getPosition());
            cursor.setPosition(decodedChar.getNewPosition());
            if (decodedChar.isFieldEnd()) {
                DecodedField field = new DecodedField(cursor.getPosition(), sb.toString());
                return new DecodeStep(field, true);
            }
            sb.append(decodedChar.getValue());
        }
        // After the run, three zero bits switch to numeric mode and 00100 switches to ISO mode,
        // each skipping its pattern; if five bits or fewer remain, the cursor goes straight to the
        // end. If neither pattern matches, the cursor stays put and decodeNextField stops.
        if (isZeroPadding(cursor.getPosition())) {
            cursor.incrementPosition(3);
            cursor.setNumeric();
        } else if (isNumericStart(cursor.getPosition())) {
            if (cursor.getPosition() + 5 < bits.getSize()) {
                cursor.incrementPosition(5);
                cursor.setIso();
            } else {
                cursor.setPosition(bits.getSize());
                cursor.setIso();
            }
        }
        return new DecodeStep(false);
    }

    public final DecodedField decodeNextField() throws FormatException {
        DecodeStep step;
        boolean completed;
        while (true) {
            int curPos = cursor.getPosition();
            // Each mode switch moves the cursor, so the next pass carries on with the decoder for
            // the new mode.
            if (cursor.isAlpha()) {
                step = decodeAlphaSegment();
                completed = step.isFinished();
            } else if (cursor.isIso()) {
                step = decodeIsoSegment();
                completed = step.isFinished();
            } else {
                step = decodeNumericSegment();
                completed = step.isFinished();
            }
            // stop once a field is complete or no progress was made
            if (curPos == cursor.getPosition() || completed) {
                return step.getField();
            }
        }
    }

    /**
     * Same flow as decodeAlphaSegment but with ISO characters, except that the 00100 pattern here
     * switches to alphanumeric mode instead.
     */
    public final DecodeStep decodeIsoSegment() throws FormatException {
        while (isIsoStart(cursor.getPosition())) {
            DecodedChar decodedChar = decodeIsoChar(cursor.getPosition());
            cursor.setPosition(decodedChar.getNewPosition());
            if (decodedChar.isFieldEnd()) {
                DecodedField field = new DecodedField(cursor.getPosition(), sb.toString());
                return new DecodeStep(field, true);
            }
            sb.append(decodedChar.getValue());
        }
        if (isZeroPadding(cursor.getPosition())) {
            cursor.incrementPosition(3);
            cursor.setNumeric();
        } else if (isNumericStart(cursor.getPosition())) {
            if (cursor.getPosition() + 5 < bits.getSize()) {
                cursor.incrementPosition(5);
                cursor.setAlpha();
            } else {
                cursor.setPosition(bits.getSize());
                cursor.setAlpha();
            }
        }
        return new DecodeStep(false);
    }

    public final DecodeStep decodeNumericSegment() throws FormatException {
        // Decodes digit pairs for as long as a pair can start at the cursor.
        while (isNumericBlockStart(cursor.getPosition())) {
            NumericStep numericStep = decodeNumeric(cursor.getPosition());
            cursor.setPosition(numericStep.getNewPosition());
            // An end marker in the first digit ends the field at once; the second digit, unless it
            // is also an end marker, goes back to decodeBlock as the remaining value, and
            // decodeAll puts it in front of the next block.
            if (numericStep.isFirstDigitEnd()) {
                DecodedField field;
                if (numericStep.isSecondDigitEnd()) {
                    field = new DecodedField(cursor.getPosition(), sb.toString());
                } else {
                    field = new DecodedField(cursor.getPosition(), sb.toString(), numericStep.getSecondDigit());
                }
                return new DecodeStep(field, true);
            }
            sb.append(numericStep.getFirstDigit());
            // An end marker in the second digit ends the field after the first digit has been
            // kept.
            if (numericStep.isSecondDigitEnd()) {
                DecodedField field2 = new DecodedField(cursor.getPosition(), sb.toString());
                return new DecodeStep(field2, true);
            }
            sb.append(numericStep.getSecondDigit());
        }
        // Four zero bits, or a shorter all-zero tail, switch to alphanumeric mode; the cursor
        // moves four bits even when fewer remain.
        if (isEndPadding(cursor.getPosition())) {
            cursor.setAlpha();
            cursor.incrementPosition(4);
        }
        return new DecodeStep(false);
    }
}
