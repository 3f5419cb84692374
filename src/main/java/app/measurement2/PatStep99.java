/*
 * Same as PatStep98 except for group 105. The caller's id replaces the default 99 and is set on
 * the superclass before the caption lookup. Fields 4 onward become record items with the field-3
 * status. With dataSuffix present, ids 69 (flag true), 69 (flag false) and 154 are filed.
 */
package app.measurement2;

import app.measure.AbstractMeasurement;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class PatStep99 extends AbstractMeasurement {

    public int measurementId = 99;
    public static int groupId = 105;

    /**
     * Passes -1 to the superclass; the caller's id is applied only when parseMeasurement calls
     * setMeasurementId.
     */
    public PatStep99(String resultsDataToParse, int id) {
        super(resultsDataToParse, -1);
        measurementId = id;
    }

    @Override
    public void parseMeasurement() {
        String[] resultDetails = resultsDataToParse.split(";");
        setMeasurementId(measurementId);
        setFunctionName(InterLayerBase.getInterLayer().getMeasurementsForPAT().getById(measurementId).getCaption());
        MeasurementStatus status = statusFromCode(Integer.parseInt(resultDetails[3]));
        setStatus(status);

        String powerRealPowerFactor = resultDetails[4];
        addRecordItem("", powerRealPowerFactor, "", status);

        // For "a;b;c;0;0.95;0.90" this adds 0.90 after 0.95.
        if (resultDetails.length > 5) {
            for (int i = 5; i < resultDetails.length; i++) {
                String powerRealPowerFactorDetails = resultDetails[i];
                addRecordItem("", powerRealPowerFactorDetails, "", status);
            }
        }

        if (dataSuffix != null) {
            addProcessedResult("", 69, dataSuffix, true, groupId);
            addProcessedResult("", 69, dataSuffix, false, groupId);
            addProcessedResult("", 154, dataSuffix, false, groupId);
        }
    }

    @Override
    public void parseAlternate() {
    }
}
