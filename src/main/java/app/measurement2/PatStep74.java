/*
 * Parses step 74: the measurement list supplies the caption, field 3 the status, and field 4 plus
 * every later field become record items with that status. With dataSuffix present, ids 42 (flag
 * true), 69 and 154 go under group 7. PatStep75, 77 and 78 file the same three ids under their own
 * groups.
 */
package app.measurement2;

import app.measure.AbstractMeasurement;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class PatStep74 extends AbstractMeasurement {
    public static int measurementId = 74;
    public static int groupId = 7;

    public PatStep74(String resultsDataToParse) {
        super(resultsDataToParse, measurementId);
    }

    @Override
    public void parseMeasurement() {
        // Needs at least five fields; "a;b;c;0;230" records only 230, and a sixth field would add
        // one more item.
        String[] resultDetails = this.resultsDataToParse.split(";");

        this.setMeasurementId(measurementId);
        this.setFunctionName(InterLayerBase.getInterLayer().getMeasurementsForPAT().getById(this.measurementId).getCaption());
        AbstractMeasurement.MeasurementStatus status = this.statusFromCode(Integer.parseInt(resultDetails[3]));
        this.setStatus(status);

        String mainsVoltageRMS = resultDetails[4];
        this.addRecordItem("", mainsVoltageRMS, "", status);

        if (resultDetails.length > 5) {
            for (int i = 5; i < resultDetails.length; i++) {
                String mainsVoltageRMSDetails = resultDetails[i];
                this.addRecordItem("", mainsVoltageRMSDetails, "", status);
            }
        }

        if (this.dataSuffix != null) {
            this.addProcessedResult("", 42, this.dataSuffix, true, this.groupId);
            this.addProcessedResult("", 69, this.dataSuffix, false, this.groupId);
            this.addProcessedResult("", 154, this.dataSuffix, false, this.groupId);
        }
    }

    @Override
    public void parseAlternate() {
    }
}
