package app.label;

/**
 * Data that can be printed on a label
 */
public interface LabelData {

    String getExpiryDate();

    String getSerial();

    String getTestDate();

    String getCode();

    String getOperator();

    /**
     * Changes the data in place; TestRecordLabel appends a digit to operator.
     */
    void incrementId();

    String getModel();

    String getStatusText();
}
