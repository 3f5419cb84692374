/*
 * Parses a resistance reading under id 68 in two suffix layouts: parseMeasurement reads three
 * single characters and parseAlternate three ';'-separated fields. Both record field 4 in ohms
 * with the status from field 3.
 */
package app.measure;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class ResistanceMeasurement extends AbstractMeasurement {
   public static int typeId = 68;

   public ResistanceMeasurement(String data) {
      super(data, typeId);
   }

   @Override
   public void parseAlternate() {
      String[] parts = this.resultsDataToParse.split(";");
      this.setFunctionName(InterLayerBase.getInterLayer()
                               .getMeasurementsForPAT()
                               .getById(typeId)
                               .getCaption());
      MeasurementStatus status = statusFromCode(Integer.parseInt(parts[3]));
      this.setStatus(status);
      this.addRecordItem("R", parts[4], "Ω", status);
      if (this.dataSuffix != null) {
         // With the suffix "1;0.25;2", the first characters of "1" and "2" are looked up, while
         // "0.25" becomes the limit item's value through addNamedResult. The suffix cannot contain
         // '+', since the constructor would then leave it unset.
         String[] stringData = this.dataSuffix.split(";");
         this.addCharResult(stringData[0].charAt(0), 0, 66, false);
         this.addNamedResult(stringData[1], 1, 40, true);
         this.addCharResult(stringData[2].charAt(0), 2, 69, false);
      }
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
      this.addRecordItem("R", parts[4], "Ω", status);
      if (this.dataSuffix != null) {
         // All three characters are required here.
         char [] charData = this.dataSuffix.toCharArray();
         this.addCharResult(charData[0], 0, 66, false);
         this.addCharResult(charData[1], 1, 40, true);
         this.addCharResult(charData[2], 2, 69, false);
      }
   }
}
