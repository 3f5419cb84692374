/*
 * Parses a current reading under id 75: field 3 gives the status, field 4 the current recorded in
 * amperes, and a two-character suffix adds one limit item and one parameter item.
 */
package app.measure;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class CurrentTwoPhaseMeasurement extends AbstractMeasurement {
   public static int typeId = 75;

   public CurrentTwoPhaseMeasurement(String data) {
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
      // dataSuffix is null when the data held no '+', and then no result items are added.
      if (this.dataSuffix != null) {
         char [] charData = this.dataSuffix.toCharArray();
         this.addCharResult(charData[0], 0, 42, true);
         this.addCharResult(charData[1], 1, 69, false);
      }
   }

}
