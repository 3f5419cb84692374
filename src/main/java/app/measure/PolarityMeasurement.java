/*
 * Parses a polarity check under id 79 and turns its numeric polarity code into localized text.
 * parseMeasurement takes the status from field 3 and the polarity code from field 4, then passes
 * the code to getPolarityText, whose text becomes the value of the single record item. The suffix
 * is not read.
 */
package app.measure;

import logging.AppLogger;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;
import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

public class PolarityMeasurement extends AbstractMeasurement {
   public static int typeId = 79;

   public PolarityMeasurement(String data) {
      super(data, typeId);
   }

   /**
    * Each code from 0 to 11, and 15, has its own string resource. Codes 12 to 14, any other number
    * and non-numeric text all end at the polarity_unknown text.
    */
   public static String getPolarityText(String statusCode) {
      Integer code;
      try {
         code = Integer.parseInt(statusCode);
      } catch (NumberFormatException e) {
         e.printStackTrace();
         AppLogger.getInstance().logException(e);
         code = null;
      }

      String text;
      if (code != null) {
         switch(code) {
            case 0:
               text = PatApplication.getContext().getString(R.string.not_tested);
               return text;
            case 1:
               text = PatApplication.getContext().getString(R.string.polarity_ok);
               return text;
            case 2:
               text = PatApplication.getContext().getString(R.string.polariti_l_open);
               return text;
            case 3:
               text = PatApplication.getContext().getString(R.string.polarity_n_open);
               return text;
            case 4:
               text = PatApplication.getContext().getString(R.string.polarity_p_open);
               return text;
            case 5:
               text = PatApplication.getContext().getString(R.string.polarity_ln_cross);
               return text;
            case 6:
               text = PatApplication.getContext().getString(R.string.polarity_adapter);
               return text;
            case 7:
               text = PatApplication.getContext().getString(R.string.polarity_lpe_cross);
               return text;
            case 8:
               text = PatApplication.getContext().getString(R.string.polarity_npe_cross);
               return text;
            case 9:
               text = PatApplication.getContext().getString(R.string.polarity_ln_short);
               return text;
            case 10:
               text = PatApplication.getContext().getString(R.string.polarity_lpe_short);
               return text;
            case 11:
               text = PatApplication.getContext().getString(R.string.polarity_npe_short);
               return text;
            case 15:
               text = PatApplication.getContext().getString(R.string.polarity_multiple_faults);
               return text;
         }
      }

      text = PatApplication.getContext().getString(R.string.polarity_unknown);
      return text;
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
      String statusString = parts[4];
      String statusLabel = PatApplication.getContext().getString(R.string.status_string);
      // The localized text is the value and the unit is empty; ResultItem still moves a trailing
      // 'm' or 'M' of that text into the unit.
      this.addRecordItem(statusLabel, getPolarityText(statusString), "", status);
   }

}
