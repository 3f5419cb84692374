/*
 * Turns a semicolon-separated result record into one status entry. The field at index 3 is a
 * numeric code that both sets the item's status and picks the text shown in the single record
 * added. measurementId2 goes to the parent constructor and is also used to look up the caption.
 */
package app.measure;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

public class VisualResultItem extends AbstractMeasurement
{
    public static int measurementId2 = 66;

    public VisualResultItem(String stringToParse)
    {
        super(stringToParse, measurementId2);
    }

    public static String statusText(String tcpStatusCode)
    {
        // Non-numeric input throws NumberFormatException; codes outside 0–3 fall to the default
        // text.
        int MeasResult = Integer.parseInt(tcpStatusCode);

        switch (MeasResult)
        {
            case  0:
                return PatApplication.getContext().getString(R.string.polarity_ok);
            case  1:
                return PatApplication.getContext().getString(R.string.visual_no_results);
            case  2:
                return PatApplication.getContext().getString(R.string.visual_fail);
            case  3:
                return PatApplication.getContext().getString(R.string.visual_cancel);
            default:
                return PatApplication.getContext().getString(R.string.visual_unknown);
        }
    }

    @Override
    public void parseMeasurement()
    {
        String[] itemDatas = resultsDataToParse.split(";");

        setFunctionName(InterLayerBase.getInterLayer().getMeasurementsForPAT().getById(measurementId2).getCaption());

        // The record needs at least four fields, or indexing throws
        // ArrayIndexOutOfBoundsException.
        MeasurementStatus ms = statusFromCode(Integer.parseInt(itemDatas[3]));
        setStatus(ms);

        addRecordItem(PatApplication.getContext().getString(R.string.status_string), statusText(itemDatas[3]), "", ms);
    }

    @Override
    public void parseAlternate()
    {

    }
}
