/*
 * Parses a current reading under id 78, recording field 4 in amperes with the status from field 3
 * and up to three suffix items.
 */
package app.measure;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class CurrentThreePhaseMeasurement extends AbstractMeasurement {
   public static int typeId = 78;

   public CurrentThreePhaseMeasurement(String data) {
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
         char [] charData = this.dataSuffix.toCharArray();
         this.addCharResult(charData[0], 0, 42, true);
         this.addCharResult(charData[1], 1, 69, false);
         // The third suffix character is optional: a two-character suffix gives two result items,
         // and a three-character one adds a third under item 225. Characters beyond the third are
         // ignored.
         if (charData.length == 3) {
            this.addCharResult(charData[2], 2, 225, false);
         }
      }
   }

}
