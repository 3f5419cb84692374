/*
 * Defines int codes that tag database families and their members. Each family takes a block of a
 * hundred: the base code is a multiple of 100 and its members add a small offset, e.g. Instruments
 * 600, Instrument 601, InstrumentGroups 602. What an offset means varies by family, so compare
 * codes with the named constants rather than doing arithmetic on them.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.SQLiteBase;

public final class DatabaseFamilyTypeId {

    /**
     * Negative, so it stays outside every family block; the blocks all lie between 100 and 1800.
     */
    public static final int Undefined = -100;

    public static final int Instruments = 600;
    public static final int Instrument = 601;
    public static final int InstrumentGroups = 602;

    public static final int InstrumentVariants = 700;
    public static final int InstrumentVariant = 701;
    public static final int InstrumentVariantGroups = 702;

    /**
     * Families that have a values member use offset 2 for values and 3 for groups, whereas
     * Instruments use 2 for groups.
     */
    public static final int ProfileParameters = 500;
    public static final int ProfileParameter = 501;
    public static final int ProfileParameterValues = 502;
    public static final int ProfileParameterGroups = 503;

    public static final int MeasurementParameters = 400;
    public static final int MeasurementParameter = 401;
    public static final int MeasurementParameterValues = 402;
    public static final int MeasurementParameterGroups = 403;

    public static final int MeasurementLimits = 900;
    public static final int MeasurementLimit = 901;
    public static final int MeasurementLimitValues = 902;
    public static final int MeasurementLimitGroups = 903;

    public static final int MeasurementResults = 800;
    public static final int MeasurementResult = 801;
    public static final int MeasurementResultValues = 802;
    public static final int MeasurementResultGroups = 803;

    /**
     * Declared out of numeric order, so source order does not match code order; keep codes unique
     * when adding a family.
     */
    public static final int MeasurementStreams = 1100;
    public static final int MeasurementStream = 1101;
    public static final int MeasurementStreamGroups = 1102;

    public static final int MeasurementGraphs = 1000;
    public static final int MeasurementGraph = 1001;
    public static final int MeasurementGraphGroups = 1002;


    public static final int BaseBaseObjects = 100;
    public static final int BaseBaseObject = 101;
    public static final int BaseBaseObjectGroups = 102;
    public static final int BaseBaseParametersObjectGroups = 103;

    public static final int Parameters = 200;
    public static final int Parameter = 201;
    public static final int ParameterValues = 202;
    public static final int ParameterGroups = 203;

    public static final int AreaGroups = 1200;
    public static final int AreaGroup = 1201;
    public static final int AreaGroupGroups = 1202;

    /**
     * Code 302 is not assigned in this family, so MeasurementGroups is 303 while Measurement is
     * 301.
     */
    public static final int Measurements = 300;
    public static final int Measurement = 301;
    public static final int MeasurementGroups = 303;

    public static final int CustomFormulas = 1400;
    public static final int CustomFormula = 1401;
    public static final int CustomFormulaGropus = 1402;

    public static final int Inspections = 1300;
    public static final int Inspection = 1301;
    public static final int InspectionGroups = 1302;

    public static final int InspectionsBases= 1500;
    public static final int InspectionsBase = 1501;
    public static final int InspectionsBaseGroups= 1502;

    /**
     * Attachments, Comments and WizardParameters define only a family code and a single-item code,
     * with no groups code.
     */
    public static final int Attachments = 1700;
    public static final int Attachment = 1701;

    public static final int Comments = 1600;
    public static final int Comment = 1601;

    public static final int WizardParameters = 1800;
    public static final int WizardParameter = 1801;
}
