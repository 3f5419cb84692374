/*
 * Parses a power result line, taking the function name from the localized power string instead of
 * the measurement list. Field 3 gives the status, and field 4 is the single recorded value, which
 * carries that same status.
 */
package app.measurement2;

import app.measure.AbstractMeasurement;
import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

public class PatPowerStep extends AbstractMeasurement {

    /**
     * No caption lookup uses this id; it only goes to the superclass constructor.
     */
    public static int measurementId = -2;

    public PatPowerStep(String resultsDataToParse) {
        super(resultsDataToParse, measurementId);
    }

    @Override
    public void parseMeasurement() {
        String[] resultDetails = resultsDataToParse.split(";");
        this.setFunctionName(PatApplication.getContext().getString(R.string.power));
        AbstractMeasurement.MeasurementStatus status = this.statusFromCode(Integer.parseInt(resultDetails[3]));
        setStatus(status);

        String powerValue = resultDetails[4];
        addRecordItem("", powerValue, "", status);

    }

    @Override
    public void parseAlternate() {
    }
}
