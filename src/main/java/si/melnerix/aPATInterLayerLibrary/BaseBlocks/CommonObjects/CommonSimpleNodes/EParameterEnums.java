/*
 * Groups the enums that classify parameters and their stored value types, and maps numeric data
 * type ids onto ParameterDataValueType.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes;

public class EParameterEnums {

    public enum ParameterChildType {

        /// nothing
        Null,
        /// database parameter
        DataBaseParameter,
        /// wizard parameter
        WizardParameter,

        FunctionParameter,
        /// fuse type
        FuseType,

        Measurement,

        MeasurementResultHolder,

        DataBaseAttribute
    }

    /**
     * Declaration order matters for ordinal() and values(), but ParseDataTypeValue maps ids with
     * explicit cases rather than by ordinal.
     */
    public enum ParameterDataValueType {

        UnknownType,

        Date,

        Time,

        DateTime,

        Text,

        Integer,

        Double,

        ValueUnit,

        DataFromFile,

        SelectionFromFile,

        AffiliationFromFile,

        BarGraph,

        Boolean,

        IntegerWithUnit,

        DataUnit,

        TrueFalseBool,

        YesNoBool,

        PassFailBool,

        Image

    }

    public enum ParameterSelectionMode {

        /// Single selection
        Single,
        /// Multiple selection
        Multiple
    }

    public enum ParameterType {

        BaseParameter,

        MeasurementParameter,

        WizardParameter
    }

    /**
     * Ids 0 to 11 follow the enum order from UnknownType to BarGraph, 18 gives DataUnit, 23 gives
     * IntegerWithUnit, 27 gives Image, and 22, 25 and 26 all give Boolean. Any other id, such as
     * 12 or a negative number, returns UnknownType instead of failing. TrueFalseBool, YesNoBool
     * and PassFailBool are not produced by this method.
     */
    public static ParameterDataValueType ParseDataTypeValue(int DataValueType_Id) {
        switch (DataValueType_Id) {
            case 18:
                return ParameterDataValueType.DataUnit;
            case 22:
                return ParameterDataValueType.Boolean;

            case 23:
                return ParameterDataValueType.IntegerWithUnit;

            case 0:
                return ParameterDataValueType.UnknownType;

            case 1:
                return ParameterDataValueType.Date;

            case 2:
                return ParameterDataValueType.Time;

            case 3:
                return ParameterDataValueType.DateTime;

            case 4:
                return ParameterDataValueType.Text;

            case 5:
                return ParameterDataValueType.Integer;

            case 6:
                return ParameterDataValueType.Double;

            case 7:
                return ParameterDataValueType.ValueUnit;

            case 8:
                return ParameterDataValueType.DataFromFile;

            case 9:
                return ParameterDataValueType.SelectionFromFile;

            case 10:
                return ParameterDataValueType.AffiliationFromFile;

            case 11:
                return ParameterDataValueType.BarGraph;

            // Case 25 has no return and falls through to case 26, so both yield Boolean.
            case 25:

            case 26:
                return ParameterDataValueType.Boolean;
            case 27:
                return ParameterDataValueType.Image;
        }
        return ParameterDataValueType.UnknownType;
    }
}
