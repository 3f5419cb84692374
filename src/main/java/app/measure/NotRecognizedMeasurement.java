/*
 * Represents data that no measurement type matched: the body is ignored, the name comes from a
 * string resource, the status is Fail and one empty record is added, giving the summary
 * "||\n$Fail###".
 */
package app.measure;

import si.melnerix.apat.PatApplication;
import si.melnerix.apat.R;

public class NotRecognizedMeasurement extends AbstractMeasurement {
   public static int typeId = -1;

   public NotRecognizedMeasurement(String results) {
      super(results, typeId);
   }

   @Override
   public void parseAlternate() {
      // Implementation is not needed
   }

   @Override
   public void parseMeasurement() {
      this.setFunctionName(PatApplication.getContext().getString(R.string.not_recognized));
      MeasurementStatus status = MeasurementStatus.Fail;
      this.setStatus(status);
      this.addRecordItem("", "", "", status);
   }
}
