/*
 * Parses a resistance reading whose variant field picks PAT id 69 or 70, records the value in ohms
 * and adds three suffix items.
 */
package app.measure;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class ResistanceLoopMeasurement extends AbstractMeasurement {
   public static int typeId = -1;

   public ResistanceLoopMeasurement(String data) {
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
      // Field 2 equal to "0" selects 69, and anything else selects 70. The id is set first because
      // addCharResult looks values up under the current measurementId.
      if (parts[2].equalsIgnoreCase("0")) {
         this.setMeasurementId(69);
         caption = InterLayerBase.getInterLayer().getMeasurementsForPAT().getById(69)
                       .getCaption();
      } else {
         this.setMeasurementId(70);
         caption = InterLayerBase.getInterLayer().getMeasurementsForPAT().getById(70)
                       .getCaption();
      }

      this.setFunctionName(caption);
      MeasurementStatus status = statusFromCode(Integer.parseInt(parts[3]));
      this.setStatus(status);
      this.addRecordItem("R", parts[4], "Ω", status);
      if (this.dataSuffix != null) {
         // Suffix characters map in order to item 67, limit 41 and item 69; fewer than three
         // characters throw.
         char[] charData = this.dataSuffix.toCharArray();
         this.addCharResult(charData[0], 0, 67, false);
         this.addCharResult(charData[1], 1, 41, true);
         this.addCharResult(charData[2], 2, 69, false);
      }

   }
}
