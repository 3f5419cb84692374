/*
 * Turns one semicolon-separated result line into report entries whose layout depends on a sub-mode
 * code in field 2. parseMeasurement splits resultsDataToParse, looks up the caption registered for
 * id 73, and records the values for that mode. It then sets the function name and the overall
 * status from field 3. When dataSuffix is present it also files six processed results under group
 * 12.
 */
package app.measurement2;

import app.measure.AbstractMeasurement;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class PatMultiStep extends AbstractMeasurement {

    /**
     * Static, so every instance shares it; the constructor passes it to the superclass and
     * parseMeasurement uses it for the caption lookup.
     */
    public static int measurementId = 73;
    public static int groupId = 12;

    public PatMultiStep(String resultsDataToParse) {
        super(resultsDataToParse, measurementId);
    }

    /**
     * Every record item here gets the NoResults status whatever field 3 says; field 3 only drives
     * the overall status. Fields are read by fixed index, so a line too short for its mode throws
     * ArrayIndexOutOfBoundsException. A non-numeric field 3 throws NumberFormatException only
     * after the items are already added.
     */
    @Override
    public void parseMeasurement() {
        String[] resultDetails = this.resultsDataToParse.split(";");
        String caption = InterLayerBase.getInterLayer().getMeasurementsForPAT().getById(measurementId).getCaption();

        // Modes 0 and 1 keep only field 5, so "x;y;1;0;10;20" records just "20". A mode other than
        // 0 to 3 records nothing but still sets the name and status.
        if (resultDetails[2].equalsIgnoreCase("0")) {
            String pubIn = resultDetails[4];
            String pubOut = resultDetails[5];
            this.addRecordItem("", pubOut, "", AbstractMeasurement.MeasurementStatus.NoResults);
        } else if (resultDetails[2].equalsIgnoreCase("1")) {
            String pubIn = resultDetails[4];
            String pubOut = resultDetails[5];
            this.addRecordItem("", pubOut, "", AbstractMeasurement.MeasurementStatus.NoResults);
        } else if (resultDetails[2].equalsIgnoreCase("2")) {
            String sc = resultDetails[4];
            String currentMax = resultDetails[5];
            this.addRecordItem("", currentMax, "", AbstractMeasurement.MeasurementStatus.NoResults);
            String frequency = resultDetails[6];
            this.addRecordItem("", frequency, "", AbstractMeasurement.MeasurementStatus.NoResults);
        } else if (resultDetails[2].equalsIgnoreCase("3")) {
            String gridImpOhmic = resultDetails[4];
            this.addRecordItem("", gridImpOhmic, "", AbstractMeasurement.MeasurementStatus.NoResults);
            String gridImpInductive = resultDetails[5];
            this.addRecordItem("", gridImpInductive, "", AbstractMeasurement.MeasurementStatus.NoResults);
            String gridImpImpedance = resultDetails[6];
            this.addRecordItem("", gridImpImpedance, "", AbstractMeasurement.MeasurementStatus.NoResults);
            String gridImpCosFi = resultDetails[7];
            this.addRecordItem("", gridImpCosFi, "", AbstractMeasurement.MeasurementStatus.NoResults);
            String gridImpPowerFactor = resultDetails[8];
            this.addRecordItem("", gridImpPowerFactor, "", AbstractMeasurement.MeasurementStatus.NoResults);
            String gridImpPhaseAngle = resultDetails[9];
            this.addRecordItem("", gridImpPhaseAngle, "", AbstractMeasurement.MeasurementStatus.NoResults);
        }
        this.setFunctionName(caption);
        this.setStatus(this.statusFromCode(Integer.parseInt(resultDetails[3])));
        // The six ids are submitted in this fixed order, all with the flag false and group 12.
        if (this.dataSuffix != null) {
            this.addProcessedResult("", 75, this.dataSuffix, false, this.groupId);
            this.addProcessedResult("", 76, this.dataSuffix, false, this.groupId);
            this.addProcessedResult("", 77, this.dataSuffix, false, this.groupId);
            this.addProcessedResult("", 157, this.dataSuffix, false, this.groupId);
            this.addProcessedResult("", 156, this.dataSuffix, false, this.groupId);
            this.addProcessedResult("", 117, this.dataSuffix, false, this.groupId);
        }

    }

    @Override
    public void parseAlternate() {

    }
}
