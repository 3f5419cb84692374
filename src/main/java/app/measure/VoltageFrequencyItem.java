/*
 * Parses a semicolon-separated record whose index 3 holds the status code and whose indices 4–7
 * hold three voltages and a frequency. Each of these is added as a record that carries the same
 * status.
 */
package app.measure;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class VoltageFrequencyItem extends AbstractMeasurement
{
    public static int measurementId3 = 72;

    public VoltageFrequencyItem(String stringToParse)
    {
        super(stringToParse, measurementId3);
    }

    @Override
    public void parseMeasurement()
    {
        String[] itemDatas = resultsDataToParse.split(";");

        setFunctionName(InterLayerBase.getInterLayer().getMeasurementsForPAT().getById(measurementId3).getCaption());

        MeasurementStatus ms = statusFromCode(Integer.parseInt(itemDatas[3]));
        setStatus(ms);

        // The record needs at least eight fields, or indexing throws
        // ArrayIndexOutOfBoundsException.
        addRecordItem("Uln", itemDatas[4], "V   ", ms);
        addRecordItem("Ulpe", itemDatas[5], "V   ", ms);
        addRecordItem("Unpe", itemDatas[6], "V   ", ms);
        addRecordItem("f", itemDatas[7], "Hz", ms);
    }

    @Override
    public void parseAlternate()
    {

    }
}
