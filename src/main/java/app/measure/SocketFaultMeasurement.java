/*
 * Parses a socket-fault reading under id 184 into six record items from fields 5 to 10 and one
 * fixed limit result.
 */
package app.measure;

import codec.ValueCodec;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class SocketFaultMeasurement extends AbstractMeasurement {
   public static int typeId = 184;

   public SocketFaultMeasurement(String data) {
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
      // Field 5 goes through ValueCodec before display, and field 4 is not read. Every field up to
      // 10 must exist.
      this.addRecordItem("Socket fault", ValueCodec.convert(parts[5]), "", status);
      this.addRecordItem("RI", parts[6], "Ω", status);
      this.addRecordItem("Uln", parts[7], "V   ", status);
      this.addRecordItem("Ulpe", parts[8], "V   ", status);
      this.addRecordItem("Unpe", parts[9], "V   ", status);
      this.addRecordItem("f", parts[10], "Hz", status);

      // This limit item is added whether or not a suffix exists, and it is always looked up with
      // the character '1'.
      this.addCharResult('1', 0, 124, true);
   }
}
