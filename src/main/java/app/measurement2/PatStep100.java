/*
 * Parses a step whose id is given by the caller rather than fixed. The constructor hands -1 to the
 * superclass and stores the id, and parseMeasurement applies it with setMeasurementId before
 * looking up the caption. Field 4 and every later field become record items with the status from
 * field 3. With dataSuffix present, ids 42, 69 and 154 are filed under group 106.
 */
package app.measurement2;

import app.measure.AbstractMeasurement;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class PatStep100 extends AbstractMeasurement {

    /**
     * The default 100 is overwritten in the constructor by the id argument.
     */
    public int measurementId = 100;
    public static int groupId = 106;

    public PatStep100(String resultsDataToParse, int id) {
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

        String gridImpedanceOhmic = resultDetails[4];
        addRecordItem("", gridImpedanceOhmic, "", status);

        // For "a;b;c;0;1.5;2.5;3.5" this adds 2.5 and 3.5 after 1.5; with exactly five fields it
        // adds nothing.
        if (resultDetails.length > 5) {
            for (int i = 5; i < resultDetails.length; i++) {
                String gridImpedanceInductive = resultDetails[i];
                addRecordItem("", gridImpedanceInductive, "", status);
            }
        }

        if (dataSuffix != null) {
            char[] strVal = dataSuffix.toCharArray();
            addProcessedResult("", 42, dataSuffix, true, groupId);
            addProcessedResult("", 69, dataSuffix, false, groupId);
            addProcessedResult("", 154, dataSuffix, false, groupId);
        }

    }

    @Override
    public void parseAlternate() {

    }
}
