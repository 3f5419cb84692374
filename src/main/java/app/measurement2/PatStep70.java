/*
 * Parses step 70 by the same steps as PatStep69: id, caption and field-3 status first, then field
 * 4 and each later field as record items sharing that status. Only the group differs, so with
 * dataSuffix present ids 41, 67, 69 and 154 are filed under group 13.
 */
package app.measurement2;

import app.measure.AbstractMeasurement;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class PatStep70 extends AbstractMeasurement {
    public static int measurementId = 70;
    public static int groupId = 13;


    public PatStep70(String resultsDataToParse) {
        super(resultsDataToParse, measurementId);
    }

    @Override
    public void parseMeasurement() {
        // String.split drops trailing empty fields, so "a;b;c;0;5;" yields five entries and only
        // field 4 is recorded.
        String[] resultDetails = this.resultsDataToParse.split(";");

        this.setMeasurementId(measurementId);
        this.setFunctionName(InterLayerBase.getInterLayer().getMeasurementsForPAT().getById(this.measurementId).getCaption());
        MeasurementStatus status = this.statusFromCode(Integer.parseInt(resultDetails[3]));
        this.setStatus(status);

        String powerRealActiveMaxArithmetic = resultDetails[4];
        this.addRecordItem("", powerRealActiveMaxArithmetic, "", status);

        if(resultDetails.length > 5) {
            for(int i=5;i < resultDetails.length; i++) {
                String powerRealActiveMaxLogic = resultDetails[i];
                this.addRecordItem("", powerRealActiveMaxLogic, "", status);
            }

        }

        // Id 41 alone gets the flag true; the four calls run in this fixed order.
        if (this.dataSuffix != null) {
            this.addProcessedResult("", 41, this.dataSuffix, true, this.groupId);
            this.addProcessedResult("", 67, this.dataSuffix, false, this.groupId);
            this.addProcessedResult("", 69, this.dataSuffix, false, this.groupId);
            this.addProcessedResult("", 154, this.dataSuffix, false, this.groupId);
        }
    }

    @Override
    public void parseAlternate() {

    }
}
