/*
 * Parses a current reading whose variant field picks one of two PAT measurement ids, records the
 * current in amperes and adds three result items from the suffix.
 */
package app.measure;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class CurrentFaultMeasurement extends AbstractMeasurement {
   public static int typeId = -1;

   public CurrentFaultMeasurement(String data) {
      super(data, typeId);
   }

   @Override
   public void parseAlternate() {
      // Implementation is not needed
   }

   @Override
   public void parseMeasurement() {
      String[] parts = this.resultsDataToParse.split(";");
      String caption;
      // Field 2 equal to "5", case ignored, selects id 76, and any other value selects 77. The id
      // is set here because addCharResult reads measurementId for its lookups.
      if (parts[2].equalsIgnoreCase("5")) {
         caption = InterLayerBase.getInterLayer().getMeasurementsForPAT().getById(76)
                       .getCaption();
         this.setMeasurementId(76);
      } else {
         caption = InterLayerBase.getInterLayer().getMeasurementsForPAT().getById(77)
                       .getCaption();
         this.setMeasurementId(77);
      }

      this.setFunctionName(caption);
      MeasurementStatus status = statusFromCode(Integer.parseInt(parts[3]));
      this.setStatus(status);
      this.addRecordItem("I", parts[4], "A", status);
      if (this.dataSuffix != null) {
         // The suffix needs at least three characters; the indexing sits outside addCharResult's
         // catch.
         char [] charData = this.dataSuffix.toCharArray();
         this.addCharResult(charData[0], 0, 73, false);
         this.addCharResult(charData[1], 1, 42, true);
         this.addCharResult(charData[2], 2, 69, false);
      }
   }
}
