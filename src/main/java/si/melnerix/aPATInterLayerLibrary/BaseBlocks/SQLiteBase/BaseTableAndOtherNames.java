/*
 * Holds the table names shared by the SQLite helpers as public static strings, so queries name a
 * table through one field instead of repeating the literal. Some fields are final constants. The
 * others are plain static fields that any code in the process can reassign, and every later reader
 * of such a field then gets the new name.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase;

/**
 * Table and other names static helper
 */


public class  BaseTableAndOtherNames {

    /**
     * Declared final, unlike the inspection, area-group, custom-formula and graph names that
     * follow, which are mutable static fields.
     */
    public static final String InstrumentsProfileTableName = "InstrumentProfiles";

    public static String InspectionsTestTable = "InspectionTests";

    public static String AreaGroups = "AreaGroups";

    public static String AreaGroupsConnections = "AreaGroupsConnections";

    /**
     * The string value, not the field name, is what reaches SQL, so each literal must match the
     * table name in the schema character for character.
     */
    public static String CustomFormula = "CustomFormulas";
    public static String CustomFormulaConnections = "CustomFormulasConnections";
    public static String CustomFormulaContent = "CustomFormulasConntent";

    /**
     * The graph-related fields map to tables whose names start with Measurements, so the field
     * prefix and the table prefix differ.
     */
    public static String baseGraphsTable = "MeasurementsGraphs";
    public static String baseGraphStreams = "MeasurementsStreams";
    public static String baseGraphMeasurementConnections = "MeasurementsGraphConnections";
    public static String baseGraphStreamConnectionTable = "MeasurementsGraphsStreamsConnection";
    public static String baseGraphStreamAxesTable = "MeasurementsSteamAxis";

    public static String baseInspectionTable = "InspectionBaseTests";

    /**
     * From here on every name is final, and each field name ends in TableName.
     */
    public static final String baseObjectsTableName = "BaseObjects";
    public static final String baseObjectParentConnectionTableName = "BaseObjectsParentConnections";
    public static final String baseObjectParameterConnectionsTableName = "BaseObjectsParameterConnections";
    public static final String baseObjectParameterConnectionTypesTableName = "BaseObjectsParameterConnectionTypes";
    public static final String parameterFamillyTableName = "ParameterFamily";
    public static final String unitsTableName = "Units";
    public static final String unitPrefixesTableName = "UnitPrefixes";
    public static final String regionsTableName = "DataBaseRegions";
    public static final String rawDataTypeTableName = "RawDataType";
    public static final String parametersTableName = "Parameters";
    /**
     * The value AttributeValues differs from the field name, so search by value when tracing which
     * table a query touches.
     */
    public static final String parameterValuesTableName = "AttributeValues";
    public static final String parameterValueReferenceTypesTableName = "ParametersValueReferenceTypes";
    public static final String groupsTableName = "GeneralNamedGroups";
    public static final String fusesTableName = "Fuses";
    public static final String fuseStandardValueTypeTableName = "FuseStandardValueTypes";
    public static final String fuseStandardsTableName = "FuseStandards";
    public static final String measurementGeneralTableName = "Measurements";
    public static final String measurementMeasurementsParametersConnectionTableName = "MeasurementsParametersConnections";
    public static final String measurementResultTableName = "MeasurementResults";
    public static final String measurementLimitsValuesTableName = "MeasurementLimitValues";
    public static final String measurementResultLimitConnectionTableName = "MeasurementResultsLimitsConnections";
    public static final String measurementLimitsTableName = "MeasurementLimits";
    public static final String measurementMeasurementsResultsConnectionTableName = "MeasurementsResultsConnections";

}
