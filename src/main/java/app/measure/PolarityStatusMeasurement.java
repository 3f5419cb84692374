/*
 * Parses a polarity status result under id 67. The status code in field 3 drives both the
 * measurement status and the localized text of the single record item, and an optional suffix adds
 * one parameter item.
 */
package app.measure;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

public class PolarityStatusMeasurement extends AbstractMeasurement {
   public static int typeId = 67;

   public PolarityStatusMeasurement(String data) {
      super(data, typeId);
   }

   /**
    * Code 0 gives the polarity_ok text, 1 to 3 the visual no-results, fail and cancel texts, and
    * others the unknown text. Non-numeric input throws NumberFormatException.
    */
   public static String getStatusText(String statusCode) {
      String text;
      switch(Integer.parseInt(statusCode)) {
         case 0:
            text = PatApplication.getContext().getString(R.string.polarity_ok);
            break;
         case 1:
            text = PatApplication.getContext().getString(R.string.visual_no_results);
            break;
         case 2:
            text = PatApplication.getContext().getString(R.string.visual_fail);
            break;
         case 3:
            text = PatApplication.getContext().getString(R.string.visual_cancel);
            break;
         default:
            text = PatApplication.getContext().getString(R.string.visual_unknown);
      }

      return text;
   }

   @Override
   public void parseAlternate() {
      // Implementation is not needed
   }

   @Override
   public void parseMeasurement() {
      String[] parts = super.resultsDataToParse.split(";");
      super.setFunctionName(InterLayerBase.getInterLayer()
                                .getMeasurementsForPAT()
                                .getById(typeId)
                                .getCaption());
      AbstractMeasurement.MeasurementStatus status = statusFromCode(Integer.parseInt(parts[3]));
      this.setStatus(status);
      // Field 3 was already parsed on the status line, so getStatusText cannot fail on it here.
      String statusCode = parts[3];
      String statusLabel = PatApplication.getContext().getString(R.string.status_string);
      this.addRecordItem(statusLabel, getStatusText(statusCode), "", status);
      if (this.dataSuffix != null) {
         // Only the first suffix character is used, under item 69.
         char [] charData = this.dataSuffix.toCharArray();
         this.addCharResult(charData[0], 0, 69, false);
      }
   }
}
