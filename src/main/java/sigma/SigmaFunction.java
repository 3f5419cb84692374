/*
 * A single SIGMA function entry: its code string, a status taken from the first byte of a string,
 * the charset used to read both, and a list of SigmaDetail lines set later. The charset passed in
 * is also used by getFunctionCodeByte.
 */
package sigma;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

public class SigmaFunction {

    public List<SigmaDetail> resultList;

    public int status;
    public String functionCode;

    public Charset charset;
    /**
     * status is the first byte of sta in the given charset, read as a signed byte, so 0x85 gives
     * -123. An empty sta throws ArrayIndexOutOfBoundsException, and an unsupported charset leaves
     * bytes empty with the same result.
     */
    public SigmaFunction(String function, String sta, Charset charset){
        this.charset=charset;
        this.functionCode=function;
        byte[] bytes = new byte[0];
        try {
            bytes = sta.getBytes(charset.name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        status=Byte.valueOf(bytes[0]);

    }

    /**
     * Returns the first byte of functionCode as a signed value, in the same way as status.
     */
    public int getFunctionCodeByte() throws UnsupportedEncodingException {

        byte[] bytes = functionCode.getBytes(charset.name());
        return Byte.valueOf(bytes[0]);
    }

    public List<SigmaDetail> getResultList() {
        return resultList;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Keeps the given list reference, so later changes made through that list are visible here.
     */
    public void setResultList(List<SigmaDetail> result) {
        resultList = result;
    }


    @Override
    public String toString() {
        return "SigmaFunctionClass{" +
                "functionCode='" + functionCode + '\'' +
                ", status='" + status + '\'' +
                ", resultList=" + resultList +
                '}';
    }

}
