/*
 * Parses steps for several caller-supplied ids and picks the storage group from the id. The
 * constructor stores the id and passes -1 to the superclass. parseMeasurement sets the id, fetches
 * its caption, takes the status from field 3, and records field 4 and all later fields with that
 * status. A switch on the id then files four processed results under the matching group, but only
 * when dataSuffix is present.
 */
package app.measurement2;

import app.measure.AbstractMeasurement;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class PatStepRouted extends AbstractMeasurement {

    /**
     * Both fields are per instance; groupId stays -1 unless parseMeasurement reaches one of the
     * switch cases with dataSuffix present.
     */
    public int measurementId = -1;
    public int groupId = -1;

    public PatStepRouted(String resultsDataToParse, int id) {
        super(resultsDataToParse, -1);
        measurementId = id;
    }

    @Override
    public void parseMeasurement() {
        String[] resultDetails = resultsDataToParse.split(";");
        setMeasurementId(measurementId);
        AbstractMeasurement.MeasurementStatus status;
        setFunctionName(InterLayerBase.getInterLayer().getMeasurementsForPAT().getById(measurementId).getCaption());
        status = this.statusFromCode(Integer.parseInt(resultDetails[3]));
        setStatus(status);

        // Field 4 goes in first; fields from 5 on follow in line order in the loop below, all with
        // the field-3 status.
        String stringStatus = resultDetails[4];
        addRecordItem("", stringStatus, "", status);

        if(resultDetails.length > 5) {
            for(int i=5; i < resultDetails.length; i++) {
                String powerRealActiveMaxLogic = resultDetails[i];
                this.addRecordItem("", powerRealActiveMaxLogic, "", status);
            }
        }

        // Each routed measurement id stores its results under its own group
        switch (measurementId) {
            // Id 102 maps to group 100; like 101, 104 and 109 it files ids 41 (flag true), 66, 69
            // and 154.
            case 102: {
                if(this.dataSuffix != null) {
                    groupId = 100;
                    addProcessedResult("", 41, dataSuffix, true, groupId);
                    addProcessedResult("", 66, dataSuffix, false, groupId);
                    addProcessedResult("", 69, dataSuffix, false, groupId);
                    addProcessedResult("", 154, dataSuffix, false, groupId);
                }
                break;
            }
            // Id 101 maps to group 102.
            case 101: {
                if(this.dataSuffix != null) {
                    groupId = 102;
                    addProcessedResult("", 41, dataSuffix, true, groupId);
                    addProcessedResult("", 66, dataSuffix, false, groupId);
                    addProcessedResult("", 69, dataSuffix, false, groupId);
                    addProcessedResult("", 154, dataSuffix, false, groupId);
                }
                break;
            }
            // Id 104 maps to group 103.
            case 104: {
                if(this.dataSuffix != null) {
                    groupId = 103;
                    addProcessedResult("", 41, dataSuffix, true, groupId);
                    addProcessedResult("", 66, dataSuffix, false, groupId);
                    addProcessedResult("", 69, dataSuffix, false, groupId);
                    addProcessedResult("", 154, dataSuffix, false, groupId);
                }
                break;
            }
            // Id 107 maps to group 110 and is the only case whose first processed id is 40 instead
            // of 41.
            case 107: {
                if(this.dataSuffix != null) {
                    groupId = 110;
                    addProcessedResult("", 40, dataSuffix, true, groupId);
                    addProcessedResult("", 66, dataSuffix, false, groupId);
                    addProcessedResult("", 69, dataSuffix, false, groupId);
                    addProcessedResult("", 154, dataSuffix, false, groupId);
                }
                break;
            }
            // Id 109 maps to group 101; as the last case it needs no break. Any id not listed
            // files no processed results.
            case 109: {
                if(this.dataSuffix != null) {
                    groupId = 101;
                    addProcessedResult("", 41, dataSuffix, true, groupId);
                    addProcessedResult("", 66, dataSuffix, false, groupId);
                    addProcessedResult("", 69, dataSuffix, false, groupId);
                    addProcessedResult("", 154, dataSuffix, false, groupId);
                }
            }
        }
    }

    @Override
    public void parseAlternate() {
    }

}
