/*
 * Parses a multi-phase reading under id 73. Its mode field decides how many timing values follow,
 * and those values are recorded with NoResults status. The overall status then comes from field 3,
 * and four parameter items come from the suffix.
 */
package app.measure;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class MultiPhaseMeasurement extends AbstractMeasurement {
   public static int typeId = 73;

   public MultiPhaseMeasurement(String data) {
      super(data, typeId);
   }

   @Override
   public void parseAlternate() {
      // Implementation is not needed
   }

   @Override
   public void parseMeasurement() {
      String[] parts = this.resultsDataToParse.split(";");
      String caption = InterLayerBase.getInterLayer()
                           .getMeasurementsForPAT()
                           .getById(typeId)
                           .getCaption();
      // Modes "0" and "1" record fields 4 and 5, mode "2" fields 4 to 6, and mode "3" fields 4 to
      // 9; any other mode records nothing. Each listed field must exist, or the indexing throws.
      if (parts[2].equalsIgnoreCase("0")) {
         this.addRecordItem("Mul", parts[4], " ", MeasurementStatus.NoResults);
         this.addRecordItem("t", parts[5], " ", MeasurementStatus.NoResults);
      } else if (parts[2].equalsIgnoreCase("1")) {
         this.addRecordItem("Mul", parts[4], " ", MeasurementStatus.NoResults);
         this.addRecordItem("t", parts[5], " ", MeasurementStatus.NoResults);
      } else if (parts[2].equalsIgnoreCase("2")) {
         this.addRecordItem("Mul", parts[4], " ", MeasurementStatus.NoResults);
         this.addRecordItem("t 0°", parts[5], " ", MeasurementStatus.NoResults);
         this.addRecordItem("t 180°", parts[6], " ", MeasurementStatus.NoResults);
      } else if (parts[2].equalsIgnoreCase("3")) {
         this.addRecordItem("tx1  0°", parts[4], " ", MeasurementStatus.NoResults);
         this.addRecordItem("tx1 180°", parts[5], " ", MeasurementStatus.NoResults);
         this.addRecordItem("tx5 0°", parts[6], " ", MeasurementStatus.NoResults);
         this.addRecordItem("tx5 180°", parts[7], " ", MeasurementStatus.NoResults);
         this.addRecordItem("tx1/2 0°", parts[8], " ", MeasurementStatus.NoResults);
         this.addRecordItem("tx1/2 180°", parts[9], " ", MeasurementStatus.NoResults);
      }

      // The record items above keep NoResults; only the measurement status below comes from field
      // 3.
      this.setFunctionName(caption);
      this.setStatus(statusFromCode(Integer.parseInt(parts[3])));
      if (this.dataSuffix != null) {
         // The suffix must hold at least four characters, mapped in order to items 117, 77, 75 and
         // 76.
         char [] charData = this.dataSuffix.toCharArray();
         this.addCharResult(charData[0], 0, 117, false);
         this.addCharResult(charData[1], 1, 77, false);
         this.addCharResult(charData[2], 2, 75, false);
         this.addCharResult(charData[3], 3, 76, false);
      }

   }
}
