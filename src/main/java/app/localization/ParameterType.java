/*
 * Type strings stored in the Type column of Parameters and AttributeValues rows. Localization
 * filters on getValue(), so each value must match the stored text exactly.
 */
package app.localization;

public enum ParameterType {
    PARAMETERS("Parameters"),
    PROFILE_PARAMETERS("ProfileParameters"),
    MEASUREMENT_PARAMETERS("MeasurementParameter"),
    MEASUREMENT_LIMIT("MeasurementLimit");

    public String value;

    ParameterType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static ParameterType[] allTypes() {
       return new ParameterType[]{PARAMETERS, PROFILE_PARAMETERS, MEASUREMENT_PARAMETERS, MEASUREMENT_LIMIT};
    }
}
