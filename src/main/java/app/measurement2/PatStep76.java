/*
 * Parses step 76: the caption comes by id from the measurement list and the status from field 3.
 * Field 4 and any later fields become record items with that status. With dataSuffix present it
 * files ids 41 (flag true), 69 and 154 under group 4, using 41 where PatStep74 and similar steps
 * use 42.
 */
package app.measurement2;

import app.measure.AbstractMeasurement;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class PatStep76 extends AbstractMeasurement {
    public static int measurementId = 76;
    public static int groupId = 4;

    public PatStep76(String resultsDataToParse) {
        super(resultsDataToParse, measurementId);
    }

    @Override
    public void parseMeasurement() {
        String[] resultDetails = this.resultsDataToParse.split(";");

        this.setMeasurementId(measurementId);
        this.setFunctionName(InterLayerBase.getInterLayer().getMeasurementsForPAT().getById(this.measurementId).getCaption());
        // A non-numeric field 3 throws NumberFormatException here, after the function name is set
        // but before any item is added.
        MeasurementStatus status = this.statusFromCode(Integer.parseInt(resultDetails[3]));
        this.setStatus(status);

        String resistanceOfIsolation = resultDetails[4];
        this.addRecordItem("", resistanceOfIsolation, "", status);

        // For "a;b;c;0;500;480;460" this records 480 and 460 after 500.
        if(resultDetails.length > 5) {
            for(int i=5;i < resultDetails.length; i++) {
                String resistanceOfIsolationStepChange = resultDetails[i];
                this.addRecordItem("", resistanceOfIsolationStepChange, "", status);
            }

        }

        if (this.dataSuffix != null) {
            this.addProcessedResult("", 41, this.dataSuffix, true, this.groupId);
            this.addProcessedResult("", 69, this.dataSuffix, false, this.groupId);
            this.addProcessedResult("", 154, this.dataSuffix, false, this.groupId);
        }
    }

    @Override
    public void parseAlternate() {

    }
}
