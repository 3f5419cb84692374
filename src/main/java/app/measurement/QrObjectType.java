/*
 * Two kinds of QR layout; allValues builds a new array of both on each call.
 */
package app.measurement;

public enum QrObjectType
{
    BaseObject, MeasurementObject;

    public static QrObjectType[] allValues()
    {
        QrObjectType[] qrObjectTypes =
        {
            BaseObject,
            MeasurementObject
        };
        return qrObjectTypes;
    }
}
