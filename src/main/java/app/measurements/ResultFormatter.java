/*
 * Turns stored numeric result codes into display text for known result types. ResultKind holds the
 * four type codes. The formatters compare against the same literal values, and any other type code
 * passes the result string through unchanged.
 */
package app.measurements;

import app.measure.PolarityMeasurement;
import app.measure.PolarityStatusMeasurement;
import app.measure.VisualResultItem;

import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

public abstract class ResultFormatter {

    public enum ResultKind {
        VISUAL(239),
        POLARITY(152),
        POLARITYSIGMA(151),
        FUNCTIONAL(240);
        public int code;
        ResultKind(int value) {
            code = value;
        }
        /**
         * Static accessor equivalent to reading place.code.
         */
        public static int getCode(ResultKind place) {
            return place.code;
        }
        /**
         * Builds a fresh array on each call, in declaration order, so callers may modify it
         * freely.
         */
        public static ResultKind[] allKinds() {
            ResultKind[] kinds = new ResultKind[4];
            kinds[0] = VISUAL;
            kinds[1] = POLARITY;
            kinds[2] = POLARITYSIGMA;
            kinds[3] = FUNCTIONAL;
            return kinds;
        }
    };


    /**
     * True only for 239, 152, 151 or 240, the codes declared in ResultKind.
     */
    public static boolean isValidationType(int type){
        for (ResultKind kind : ResultKind.values()) {
            if (type == ResultKind.getCode(kind)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Formats strings that represent numbers to text strings
     */
    public static String formatResult(int type, String result){
        String output = result;
        if (type == 239) { //visual inspection
            output = VisualResultItem.statusText(result);
        } else if (type == 152) { //polarity
            output = PolarityMeasurement.getPolarityText(result);
        } else if (type == 151) { //polarity sigma: keep raw data
            output = result;
        } else if (type == 240) { //functional
            output = PolarityStatusMeasurement.getStatusText(result);
        }

        return output;
    }

    /**
     * Formats a numeric result as pass/fail text for visual, polarity sigma and functional types
     */
    public static String formatResultDisplay(int type, String result) {
        String output = result;
        if (type == 239) { //visual inspection
            output = getResultText(result);
        } else if (type == 151) { //polarity sigma
            output = getResultText(result);
        } else if (type == 240) { //functional
            output = getResultText(result);
        }
        return output;
    }

    /**
     * mapps result as number to result as string
     */
    public static String getResultText(String result) {
        int res = Integer.parseInt(result);
        switch (res) {
            case 2:
                return si.melnerix.apat.PatApplication.getAppResources().getString(R.string.fail_text);
            case 1:
                return si.melnerix.apat.PatApplication.getAppResources().getString(R.string.pass_text);
            case 3:
                return si.melnerix.apat.PatApplication.getAppResources().getString(R.string.condtional_pass);
            case 0:
                return si.melnerix.apat.PatApplication.getAppResources().getString(R.string.nothing);
            default:
                return si.melnerix.apat.PatApplication.getAppResources().getString(R.string.visual_unknown);
        }
    }

}
