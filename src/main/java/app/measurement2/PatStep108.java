/*
 * Parses a fixed four-value step with id 108: fields 4 to 7 become record items that all carry
 * NoResults, while field 3 sets only the overall status. With dataSuffix present, ids 69 and 154
 * go under group 109.
 */
package app.measurement2;

import app.measure.AbstractMeasurement;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class PatStep108 extends AbstractMeasurement {
    public static int measurementId = 108;
    public static int groupId = 109;

    public PatStep108(String resultsDataToParse) {
        super(resultsDataToParse, measurementId);
    }

    @Override
    public void parseMeasurement() {
        String[] resultDetails = resultsDataToParse.split(";");

        setMeasurementId(measurementId);
        setFunctionName(InterLayerBase.getInterLayer().getMeasurementsForPAT().getById(measurementId).getCaption());
        // The status is not kept in a local because none of the items below use it.
        setStatus(statusFromCode(Integer.parseInt(resultDetails[3])));

        String pRealActive = resultDetails[4];
        pRealActive = pRealActive.replace("", "");
        addRecordItem("", pRealActive, "", MeasurementStatus.NoResults);

        String pRealReactive = resultDetails[5];
        pRealReactive = pRealReactive.replace("", "");
        addRecordItem("", pRealReactive, "", MeasurementStatus.NoResults);

        // Strips "kvar" from the value and passes it separately as the third argument, so
        // "1.2kvar" is recorded as "1.2" with "kvar"; a value without it passes through unchanged.
        String pRealCosFi = resultDetails[6];
        pRealCosFi = pRealCosFi.replace("kvar", "");
        addRecordItem("", pRealCosFi, "kvar", MeasurementStatus.NoResults);

        // Field 7 is the last one read, so lines need at least eight fields or an
        // ArrayIndexOutOfBoundsException is thrown.
        String pRealPowerFactor = resultDetails[7];
        addRecordItem("", pRealPowerFactor, "", MeasurementStatus.NoResults);

        if (dataSuffix != null) {
            addProcessedResult("", 69, dataSuffix, false, groupId);
            addProcessedResult("", 154, dataSuffix, false, groupId);
        }
    }

    @Override
    public void parseAlternate() {
    }
}
