/*
 * Parses step 67, choosing its layout from a mode code in field 2. Every mode first sets the id,
 * the caption from the measurement list and the status from field 3. Mode 0 records one value,
 * mode 1 records four values with NoResults, and any other mode records nothing. With dataSuffix
 * present, ids 69 and 154 go under group 15.
 */
package app.measurement2;

import app.measure.AbstractMeasurement;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class PatStep67 extends AbstractMeasurement {
    public static int measurementId = 67;
    public static int groupId = 15;

    public PatStep67(String resultsDataToParse) {
        super(resultsDataToParse, measurementId);
    }

    @Override
    public void parseMeasurement() {
        String[] resultDetails = resultsDataToParse.split(";");

        setMeasurementId(measurementId);
        setFunctionName(InterLayerBase.getInterLayer().getMeasurementsForPAT().getById(measurementId).getCaption());
        MeasurementStatus status = statusFromCode(Integer.parseInt(resultDetails[3]));
        setStatus(status);

        // Mode 0 is the only branch whose item carries the overall status; it needs at least five
        // fields.
        if (resultDetails[2].equalsIgnoreCase("0")) {
            String leakageCurrent = resultDetails[4];
            leakageCurrent = leakageCurrent.replace("", "");
            addRecordItem("", leakageCurrent, "", status);
        } else if (resultDetails[2].equalsIgnoreCase("1")) {
            String powerRealActiveValue = resultDetails[4];
            powerRealActiveValue = powerRealActiveValue.replace("", "");
            addRecordItem("", powerRealActiveValue, "", MeasurementStatus.NoResults);

            String powerRealReactiveValue = resultDetails[5];
            powerRealReactiveValue = powerRealReactiveValue.replace("", "");
            addRecordItem("", powerRealReactiveValue, "", MeasurementStatus.NoResults);

            // As in PatStep108, "kvar" is removed from the value and given as the third argument
            // instead, so "0.8kvar" becomes "0.8" with "kvar".
            String powerRealCosFi = resultDetails[6];
            powerRealCosFi = powerRealCosFi.replace("kvar", "");
            addRecordItem("", powerRealCosFi, "kvar", MeasurementStatus.NoResults);

            String powerRealPowerFactor = resultDetails[7];
            addRecordItem("", powerRealPowerFactor, "", MeasurementStatus.NoResults);
        }
        if (dataSuffix != null) {
            char[] strVal = dataSuffix.toCharArray();
            addProcessedResult("", 69, dataSuffix, false, groupId);
            addProcessedResult("", 154, dataSuffix, false, groupId);
        }
    }

    @Override
    public void parseAlternate() {
    }
}
