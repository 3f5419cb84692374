/*
 * One detail line of a SIGMA result, with name, key, position, unit, prefix, hint and result-code
 * text filled in through setters. The constructor takes two maps from a result list: summary from
 * index 1 and details from index 2. getValue looks up this line's key in details, and
 * getResultCode decodes the first byte of resultCodeText through SigmaCodec.
 */
package sigma;

import java.util.HashMap;
import java.util.List;

import app.measurement.ValueProvider;

public class SigmaDetail {

    public final HashMap details;
    public final HashMap summary;

    /**
     * The list needs at least three elements, and those at indexes 1 and 2 must be ValueProviders
     * whose get returns a HashMap, or a cast or index exception is thrown.
     */
    public SigmaDetail(List results){
        this.details = (HashMap) ((ValueProvider)results.get(2)).get();
        this.summary = (HashMap) ((ValueProvider)results.get(1)).get();
    }

    public String resultCodeText;
    public String name;
    public int key;
    public int position;
    public String unitName;
    public String prefix;
    public String hint;

    public String getName() { return name; }

    /**
     * resultCodeText must be non-empty; its first byte 1 to 3 selects PASS, FAIL or
     * PASSCONDITIONAL.
     */
    public SigmaCodec.ResultCode getResultCode() { return SigmaCodec.parseResultCode(resultCodeText); }


    public String getValue() {
        // The int key is boxed to an Integer, so it only matches Integer map keys. A missing key
        // gives "".
        if ( details.containsKey(key)) {
            return (String) details.get(key);
        }
        return "";
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResultCodeText(String resultCode) {
        this.resultCodeText = resultCode;
    }

    public void setKey(int key) {
        this.key = key;
    }
}
