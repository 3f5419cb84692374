/*
 * Type strings stored in the BaseObjects Type column. Localization passes getValue() into its
 * queries, so each value must equal the stored text exactly.
 */
package app.localization;

public enum ObjectType {
    BaseBaseObjects("StructureObjects"),
    Measurements("Measurements"),
    MeasurementResult("MeasurementResult");

    public String value;

    ObjectType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static ObjectType[] allTypes() {
        return new ObjectType[]{BaseBaseObjects, Measurements, MeasurementResult};
    }
}
