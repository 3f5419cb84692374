/*
 * Parses a semicolon-separated voltage row into record items: field 2 selects AC or DC, field 3 is
 * the status code, and readings start at field 4. AC rows carry peak and RMS readings in pairs, DC
 * rows a flat list. When a suffix is present, two processed results are also attached under result
 * id 107.
 */
package app.measurement2;

import app.measure.AbstractMeasurement;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class VoltageReport extends AbstractMeasurement {

    public static int voltageMeasurementId = 105;
    public static int resultId = 107;

    public VoltageReport(String rowData) {
        super(rowData, voltageMeasurementId);
    }

    @Override
    public void parseMeasurement() {
        String[] chunkedData = resultsDataToParse.split(";");
        setMeasurementId(voltageMeasurementId);
        setFunctionName(InterLayerBase.getInterLayer().getMeasurementsForPAT().getById(voltageMeasurementId).getCaption());

        MeasurementStatus status = statusFromCode(Integer.parseInt(chunkedData[3]));
        setStatus(status);
        // Only "0" selects AC and only "1" selects DC; any other type code adds no readings but
        // still sets the status and processed results.
        boolean dataIsAC = chunkedData[2].equalsIgnoreCase("0");

        if(dataIsAC){
            // The unit text is stripped from the value because the unit is passed separately, so
            // "230Vpac" becomes "230".
            addRecordItem("Uac",chunkedData[4].replace("Vpac", ""),"Vpac",status);
            addRecordItem("Urms",chunkedData[5].replace("Vrms", ""),"Vrms",status);

            if(chunkedData.length > 6){//Remaining values come in Uac/Urms pairs
                // The loop reads the extra fields as complete pairs: with 8 fields, it reads
                // indices 6 and 7 as one Uac/Urms pair.
                for (int i = 6; i < chunkedData.length; i+=2) {
                    addRecordItem("Uac",chunkedData[i].replace("Vpac", ""),"Vpac",status);
                    addRecordItem("Urms",chunkedData[i+1].replace("Vrms", ""),"Vrms",status);
                }
            }
        } else  if(chunkedData[2].equalsIgnoreCase("1")){
            addRecordItem("Udc",chunkedData[4]," ",status);
            if(chunkedData.length > 5){
                // Every field from index 5 on is another DC reading, passed as is without any unit
                // stripping.
                for (int i = 5; i < chunkedData.length; i++) {
                    addRecordItem("Udc",chunkedData[i], " ",status);
                }
            }
        }

        // dataSuffix is inherited; when it is null, no processed results are added.
        if(dataSuffix != null){
            addProcessedResult("d11_0", 70, dataSuffix, true, resultId);
            addProcessedResult("d30_0", 154, dataSuffix, false, resultId);
        }
    }

    @Override
    public void parseAlternate() {
        
    }
}
