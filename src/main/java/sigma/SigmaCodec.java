/*
 * Static helpers that convert SIGMA test data between enum values, target names and the compact
 * characters used on the wire. encodeParameters packs an extra-info number and a target code into
 * one Latin-1 character, and can append the bare code as a second character. The parse methods
 * read codes back from the first byte of a string. toTargetCode and targetName map between target
 * names and codes through the shared name fields. The umlaut pair swaps seven German letters with
 * single characters and back.
 */
package sigma;

import java.nio.charset.Charset;

import encoding.Encoding;

import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon.DataValue;
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseStructure.StructureParameter;

/**
 *  Methods for encoding and decoding SIGMA test targets, results and umlauts.
 */
public abstract class SigmaCodec {

    /**
     * toTargetCode matches these names exactly and targetName returns them, so a change to one of
     * them affects both directions.
     */
    public static String a1422WeldingName = "A1422 Welding";
    public static String a1422Name =  "A1422";
    public static String a1322Name =  "A1322";
    public static String sigmaName = "Sigma";


    /**
     * The codes 0 to 3 match those produced by toTargetCode and read by parseTarget.
     */
    public enum TestTarget {
        ONSIGMA(0), TESTON_A1322(1), TESTON_A1422(2), TESTON_A1422_WELDING(3);

        public int code;
        TestTarget(int code){
            this.code=code;
        }

        public static TestTarget[] all(){
            return new TestTarget[]{ONSIGMA,TESTON_A1322, TESTON_A1422, TESTON_A1422_WELDING };
        }
    }

    public enum TestResult {
        NOTHING(0), PASS(1), FAIL(2), PASS_CONDITIONAL(3);

        public int code;

        TestResult(int code){
            this.code=code;
        }
        /**
         * toString gives the numeric code, so string concatenation prints PASS as "1", not "PASS".
         */
        @Override
        public String toString() {
            return String.valueOf(code);
        }

        public static TestResult[] all(){
            return new TestResult[]{NOTHING, PASS, FAIL, PASS_CONDITIONAL};
        }

    }

    /**
     * Carries the same 0 to 3 codes as TestResult; parseResultCode produces it.
     */
    public enum ResultCode {
        NOTHING(0), PASS(1), FAIL(2), PASSCONDITIONAL(3);
        public int code;
        ResultCode(int code) {
            this.code = code;
        }
        public int getCode() {
            return code;
        }

        public static ResultCode[] all(){
            return new ResultCode[]{NOTHING,PASS,FAIL,PASSCONDITIONAL};
        }

    }


    /**
     * Latin-1 maps each byte 0 to 255 to the character with the same value, so the strings built
     * here have one character per byte.
     */
    public static Charset latin1Charset =Charset.forName("ISO-8859-1");

    /**
     * The first value of extra must be a decimal integer, or parseInt throws
     * NumberFormatException. An empty value list or empty raw text counts as 0, as does a missing
     * target value. The target text is trimmed before name matching.
     */
    public static String encodeParameters(StructureParameter extra, StructureParameter target, boolean addGuestCodec) {
        // extra test info to one byte

        int result = extra.getValues().size() > 0 && ((DataValue) extra.getValues().get(0)).getRawValue().length() > 0 ? Integer.parseInt(((DataValue) extra.getValues().get(0)).getRawValue()) : 0;
        // test target
        byte codeByte = target.getValues().size() > 0 && ((DataValue) target.getValues().get(0)).getRawValue().length() > 0 ? toTargetCode(((DataValue) target.getValues().get(0)).getRawValue().trim()) : 0;

        // target code in the top two bits
        byte valToBeAdded =(byte) ((codeByte << 6) & 0xFF);
        // Example: extra "5" and target "A1422" give code 2. 2 << 6 is 0x80, and 5 | 0x80 is 0x85,
        // so the result is the single character U+0085.
        byte array = (byte) (result | valToBeAdded);

        // fill into guest code
        if (addGuestCodec) {
            // The second character is the bare target code 0 to 3, which parseTarget maps back to
            // the same target.
            byte[] bs = {array, codeByte};
            return new String(bs, latin1Charset);
        }
        byte[] bs = {array};
        String s = new String(bs, latin1Charset);
        return s;
    }


    /**
     * Reads the first byte in the platform default charset. Bytes 1, 2 and 3 map to the A-targets,
     * and any other byte, including 0, gives ONSIGMA. An empty string throws
     * ArrayIndexOutOfBoundsException.
     */
    public static TestTarget parseTarget(String value) {
        byte aByte = value.getBytes()[0];
        //1-A1322 2-A1422  3- A1422 Welding
        if (aByte==1){
            return  TestTarget.TESTON_A1322;
        }
        if (aByte==2){
            return  TestTarget.TESTON_A1422;
        }
        if (aByte==3){
            return  TestTarget.TESTON_A1422_WELDING;
        }
        else {
            return TestTarget.ONSIGMA;
        }
    }

    /**
     * Uses the same first-byte rule as parseTarget; any byte other than 1 to 3 gives NOTHING, and
     * an empty string throws.
     */
    public static TestResult parseTestResult(String value) {

        byte aByte = value.getBytes()[0];
        if (aByte==1){
            return TestResult.PASS;
        }
        if (aByte==2){
            return TestResult.FAIL;
        }
        if (aByte==3){
            return TestResult.PASS_CONDITIONAL;
        }else return TestResult.NOTHING;
    }

    /**
     * Matching is exact and case-sensitive, so "a1422" or an untrimmed "A1422 " falls through to
     * 0, the same code as Sigma.
     */
    public static Byte toTargetCode(String target) {

        //0 - Sigma, 1-A1322 2-A1422  3- A1422 Welding
        if(target.equals(sigmaName)) return (byte) 0x00;
        else if (target.equals(a1322Name)) return (byte) 0x01;
        else if (target.equals(a1422Name)) return (byte) 0x02;
        else if (target.equals(a1422WeldingName)) return (byte) 0x03;
        else return (byte)0x00;
    }

    /**
     * Uses the same byte rule but returns ResultCode; SigmaDetail.getResultCode relies on it.
     */
    public static ResultCode parseResultCode(String targetName) {
        byte aByte = targetName.getBytes()[0];
        //1-PASS,2-FAIL,3-PASS_Conditional, otherwise NOTHING
        if (aByte==1){
            return ResultCode.PASS ;
        }
        if (aByte==2){
            return ResultCode.FAIL;
        }
        if (aByte==3){
            return ResultCode.PASSCONDITIONAL;
        }else return ResultCode.NOTHING;
    }

    /**
     * A null target throws NullPointerException in the switch. The final return is reached only
     * for a constant the switch does not list.
     */
    public static String targetName(TestTarget target) {
        switch (target){
            case ONSIGMA: return sigmaName;
            case TESTON_A1322: return a1322Name;
            case TESTON_A1422:return a1422Name;
            case TESTON_A1422_WELDING:return a1422WeldingName;
        }
        return "Sigma";
    }

    /**
     * Each of the seven characters 0x97 to 0x9D is replaced by the letter at the same index in
     * dec2, and other text is left as it is. replaceAll treats each character as a regex, and none
     * of these are metacharacters.
     */
    public static String decodeUmlauts(String originalText) {
        Character[] enc = new Character[7];
        enc[0] = 0x97;
        enc[1] = 0x98;
        enc[2] = 0x99;
        enc[3] = 0x9A;
        enc[4] = 0x9B;
        enc[5] = 0x9C;
        String dec = originalText;
        enc[6] = 0x9D;
        String[] dec2 = new String[7];
        // ä,ü,ö,Ü,Ä,ß,Ö
        dec2[0] = "\u00E4";
        dec2[1] = "\u00FC";
        dec2[2] = "\u00F6";
        dec2[3] = "\u00DC";
        dec2[4] = "\u00C4";
        dec2[5] = "\u00DF";
        dec2[6] = "\u00D6";
        int i = 0;
        for (String aDec2 : dec2) {
            dec = dec.replaceAll(enc[i].toString(), aDec2);
            i++;
        }
        return dec;

    }

    /**
     * This is the reverse mapping with eight entries. Both ß and ẞ become 0x9C, so decodeUmlauts
     * turns either one back into ß.
     */
    public static String encodeUmlauts(String originalText) {
        Charset aciiCodec =  Encoding.charset;
        byte[] array = originalText.getBytes(aciiCodec);


        //Signs to be replaced (dec2 variable) and the characters to replace them with (enc variable)
        Character[] enc = new Character[8];
        enc[0] = 0x97;
        enc[1] = 0x98;
        enc[2] = 0x99;
        enc[3] = 0x9A;
        enc[4] = 0x9B;
        enc[5] = 0x9C;
        enc[6] = 0x9D;
        enc[7] = 0x9C;
        String dec = originalText;
        String[] dec2 = new String[8];
        //Hex Values for: ä,ü,ö,Ü,Ä,ß,Ö,ẞ
        dec2[0] = "\u00E4";
        dec2[1] = "\u00FC";
        dec2[2] = "\u00F6";
        dec2[3] = "\u00DC";
        dec2[4] = "\u00C4";
        dec2[5] = "\u00DF";
        dec2[6] = "\u00D6";
        dec2[7] = "\u1E9E";
        int i = 0;
        for (String aDec2 : dec2) {
            dec = dec.replaceAll(aDec2, enc[i].toString());
            i++;
        }
        return dec;

    }

}
