/*
 * Parses step 68 for group 2, with the caption taken from measurement list entry 68. Field 3 gives
 * a status shared by every record item, and fields 4 onward are recorded in order. With dataSuffix
 * present it files ids 40, 66, 69 and 154, the same set as PatStep68A minus 153.
 */
package app.measurement2;

import app.measure.AbstractMeasurement;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class PatStep68B extends AbstractMeasurement {
    public static int measurementId = 68;
    public static int groupId = 2;

    public PatStep68B(String resultsDataToParse) {
        super(resultsDataToParse, measurementId);
    }

    @Override
    public void parseMeasurement() {
        String[] resultDetails = resultsDataToParse.split(";");

        setMeasurementId(measurementId);
        setFunctionName(InterLayerBase.getInterLayer().getMeasurementsForPAT().getById(measurementId).getCaption());
        MeasurementStatus status = statusFromCode(Integer.parseInt(resultDetails[3]));
        setStatus(status);

        String leakageCurrentHFH = resultDetails[4];
        addRecordItem("", leakageCurrentHFH, "", status);

        // For "a;b;c;1;x;y" this records y after x; a line of exactly five fields records only
        // field 4.
        if (resultDetails.length > 5) {
            for (int i = 5; i < resultDetails.length; i++) {
                String leakageCurrentHFHDifferential = resultDetails[i];
                addRecordItem("", leakageCurrentHFHDifferential, "", status);
            }
        }

        if (dataSuffix != null) {
            char[] strVal = dataSuffix.toCharArray();
            addProcessedResult("", 40, dataSuffix, true, groupId);
            addProcessedResult("", 66, dataSuffix, false, groupId);
            addProcessedResult("", 69, dataSuffix, false, groupId);
            addProcessedResult("", 154, dataSuffix, false, groupId);
        }
    }

    @Override
    public void parseAlternate() {
    }

}
