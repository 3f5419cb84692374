/*
 * Parses a single current reading under PAT measurement id 74: field 3 is the status code, field 4
 * the current in amperes, and an optional two-character suffix adds one limit item and one
 * parameter item.
 */
package app.measure;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class CurrentSimpleMeasurement extends AbstractMeasurement {
   public static int typeId = 74;

   public CurrentSimpleMeasurement(String data) {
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
      this.addRecordItem("I", parts[4], "A", status);
      if (this.dataSuffix != null) {
         // Both suffix characters must be present; a one-character suffix throws here.
         char [] charData = this.dataSuffix.toCharArray();
         this.addCharResult(charData[0], 0, 42, true);
         this.addCharResult(charData[1], 1, 69, false);
      }

   }
}
