/*
 * Turns a semicolon-separated result row into a single status record: the fourth field is parsed
 * as a numeric code, which sets the measurement status and, through statusMessage, picks the
 * localized text shown for it. The function name comes from the caption registered for measurement
 * id 66.
 */
package app.measurement2;

import app.measure.AbstractMeasurement;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

public class StatusInfo extends AbstractMeasurement{

    public static int measurementId23 = 66;


    public StatusInfo(String rowData) {
        super(rowData, measurementId23);
    }

    @Override
    public void parseMeasurement() {
        String[] chunkedData = resultsDataToParse.split(";");

        setFunctionName(InterLayerBase.getInterLayer().getMeasurementsForPAT().getById(measurementId23).getCaption());
        // Field index 3 must hold an integer; a row with fewer fields throws
        // ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
        MeasurementStatus status = statusFromCode(Integer.parseInt(chunkedData[3]));
        setStatus(status);

        String statusCode = chunkedData[3];
        addRecordItem(PatApplication.getContext().getString(R.string.status_string), statusMessage(statusCode), "",status);
    }

    @Override
    public void parseAlternate() {

    }

    /**
     * Codes 0 to 3 map to fixed strings; any other integer, negatives included, gets the unknown
     * text, so "7" yields visual_unknown.
     */
    public static String statusMessage(String statusCode){
        switch (Integer.parseInt(statusCode)){
            case 0:
                return PatApplication.getContext().getString(R.string.polarity_ok);
            case 1:
                return PatApplication.getContext().getString(R.string.visual_no_results);
            case 2:
                return PatApplication.getContext().getString(R.string.visual_fail);
            case 3:
                return PatApplication.getContext().getString(R.string.visual_cancel);
            default:
                return PatApplication.getContext().getString(R.string.visual_unknown);
        }
    }
}
