/*
 * Four kinds a QR translator entry can take; allValues returns a new array in declaration order on
 * each call.
 */
package app.measurement;

public enum QrType
{
    Parameter, MeasurementParameter, MeasurementResult, MeasurementLimit;

    public static QrType[] allValues()
    {
        QrType[] qrTypes =
        {
            Parameter,
            MeasurementParameter,
            MeasurementResult,
            MeasurementLimit
        };
        return qrTypes;
    }
}
