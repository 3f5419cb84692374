/*
 * Parses a power reading under id 71, recording field 4 in kVA with the status from field 3 and
 * one parameter item from the suffix.
 */
package app.measure;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class PowerMeasurement extends AbstractMeasurement {
   public static int typeId = 71;

   public PowerMeasurement(String data) {
      super(data, typeId);
   }

   @Override
   public void parseAlternate() {
      // Implementation is not needed
   }

   @Override
   public void parseMeasurement() {
      String[] parts = this.resultsDataToParse.split(";");
      this.setFunctionName(InterLayerBase.getInterLayer()
                               .getMeasurementsForPAT()
                               .getById(typeId)
                               .getCaption());
      MeasurementStatus status = statusFromCode(Integer.parseInt(parts[3]));
      this.setStatus(status);
      // replace removes every 'k', so "1.5k" is stored as "1.5" with unit "kVA".
      this.addRecordItem("P", parts[4].replace("k", ""), "kVA", status);
      if (this.dataSuffix != null) {
         char [] charData = this.dataSuffix.toCharArray();
         this.addCharResult(charData[0], 0, 69, false);
      }
   }

}
