/*
 * Reports a status-only step as one record whose text is picked from field 3. parseMeasurement
 * sets id 79, the caption from the measurement list and the status from field 3. It then reuses
 * the same field through getReturnMessage to choose a localized message. With dataSuffix present
 * it files processed result 155 under group 8.
 */
package app.measurement2;

import app.measure.AbstractMeasurement;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

public class PatStatusStep extends AbstractMeasurement {

    public static int measurementId = 79;
    public static int groupId = 8;

    public PatStatusStep(String resultsDataToParse) {
        super(resultsDataToParse, measurementId);
    }

    /**
     * Maps a numeric code to localized text: 0 gives the polarity OK string, 1 no results, 2 fail,
     * 3 cancel, and any other number the unknown string. A non-numeric code throws
     * NumberFormatException.
     */
    private String getReturnMessage(String status) {
        String returnMessage = null;

        switch (Integer.parseInt(status)) {
            case 0:
                returnMessage = PatApplication.getContext().getString(R.string.polarity_ok);
                break;
            case 1:
                returnMessage = PatApplication.getContext().getString(R.string.visual_no_results);
                break;
            case 2:
                returnMessage = PatApplication.getContext().getString(R.string.visual_fail);
                break;
            case 3:
                returnMessage = PatApplication.getContext().getString(R.string.visual_cancel);
                break;
            default:
                returnMessage = PatApplication.getContext().getString(R.string.visual_unknown);
                break;
        }

        return returnMessage;
    }

    @Override
    public void parseMeasurement() {
        String[] resultDetails = resultsDataToParse.split(";");
        setMeasurementId(measurementId);
        setFunctionName(InterLayerBase.getInterLayer().getMeasurementsForPAT().getById(measurementId).getCaption());
        AbstractMeasurement.MeasurementStatus status = this.statusFromCode(Integer.parseInt(resultDetails[3]));
        this.setStatus(status);

        // Field 3 was already parsed above, so reaching here means it is numeric; for example "2"
        // yields both the status for code 2 and the fail message.
        String stringStatus = resultDetails[3];
        this.addRecordItem(PatApplication.getContext().getString(R.string.status_string), this.getReturnMessage(stringStatus), "", status);

        if (this.dataSuffix != null) {
            char[] strVal = this.dataSuffix.toCharArray();
            this.addProcessedResult("", 155, this.dataSuffix, false, this.groupId);
        }
    }

    @Override
    public void parseAlternate() {


    }
}
