/*
 * Holds the element and attribute names that the PADF writers in this package pass to the XML
 * serializer and to Gson, so each piece of data is written under the same short tag wherever it
 * appears. The constants are compile-time strings, so changing one changes the tag in every output
 * that uses it. Several names also appear as literals in code that does not reference these
 * constants, so a rename has to be matched there too.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.XmlManipulation;

/**
 * A class containing various names of XML elements used in PADF.
 */
public class PadfXmlElemtNames {
    /**
     * StructureParameterGsonSerializer uses this as the JSON key for a parameter's base object id,
     * while StructureParameterTypeAdapter writes the same text "Id" as a literal, so the two must
     * be changed together.
     */
    public static final String GENERAL_ID = "Id";
    public static final String GENERAL_NAME = "N";
    /**
     * DataValueGsonSerializer and StructureParameterGsonSerializer use this as the JSON key for a
     * value, and StructureParameterTypeAdapter repeats the literal "V".
     */
    public static final String GENERAL_VALUE = "V";
    public static final String GENERAL_GENERIC_VALUE = "GV";
    public static final String GENERAL_COMMENT = "C";
    public static final String GENERAL_STATUS = "S";
    /**
     * Root element that StructureObjectWriter opens first and closes last. Its CRC helper also
     * searches for this exact text with a regex, so renaming the constant alone would stop that
     * match.
     */
    public static final String GENERAL_DATABASE = "Database";
    /**
     * Header is written once, before Data, and holds the HEADER_ entries below in the order
     * StructureObjectWriter emits them.
     */
    public static final String GENERAL_HEADER = "Header";
    /**
     * Each top-level object writes itself inside this element, and the instrument list follows
     * only after it closes.
     */
    public static final String GENERAL_DATA = "Data";
    public static final String HEADER_VERSION = "Version";
    public static final String HEADER_REGION_ID = "RegionId";
    public static final String HEADER_CHILD_REGION_ID = "ChildRegionId";
    public static final String HEADER_FILE_CREATOR = "FileCreator";
    public static final String HEADER_FILE_OWNER = "FileOwner";
    public static final String HEADER_ASSEMBLY_VERSION = "AssemblyVersion";
    public static final String HEADER_LAST_USED_DB_VER = "LastUsedDatabaseVersion";
    public static final String HEADER_LAST_SAVED_DATE = "LastSavedDate";
    public static final String HEADER_DATABASE_VERSION = "DatabaseVersion";
    public static final String BASE_ELEMENT = "SO";
    public static final String BASE_ELEMENT_PARAMETERS = "Ps";
    public static final String BASE_ELEMENT_PARAMETER = "P";
    public static final String BASE_ELEMENT_MEASUREMENT_MEASUREMENTS = "Ms";
    public static final String BASE_ELEMENT_MEASUREMENT_MEASUREMENT = "M";
    public static final String BASE_ELEMENT_INSTRUMENT = "I";
    /**
     * This element wraps the instruments written after Data, one child per entry in
     * StructureObjectWriter's used-instrument map.
     */
    public static final String BASE_ELEMENT_INSTRUMENTS = "Is";
    public static final String BASE_ELEMENT_MEASUREMENT_FUNCTION_ID = "MID";
    public static final String BASE_ELEMENT_MEASUREMENT_FUNCTION_PARAMETERS = "MPs";
    public static final String BASE_ELEMENT_MEASUREMENT_FUNCTION_PARAMETER = "MP";
    public static final String BASE_ELEMENT_MEASUREMENT_FUNCTION_RESULTS = "Rs";
    public static final String BASE_ELEMENT_MEASUREMENT_FUNCTION_RESULT = "R";
    public static final String BASE_ELEMENT_MEASUREMENT_LIMITS = "Ls";
    public static final String BASE_ELEMENT_MEASUREMENT_LIMIT = "L";
    public static final String BASE_ELEMENT_ATTACHMENT = "A";
    public static final String BASE_ELEMENT_ATTACHMENTS = "As";
    public static final String BASE_ELEMENT_STEP_INDEX = "Step";
    public static final String BASE_ELEMENT_AUTOTEST = "AT";
    public static final String BASE_OBJ_ID = "OID";
    public static final String BASE_PARENT_ID = "PID";
    /**
     * This value is passed as the namespace argument of every startTag and endTag call in the
     * writer, so elements are written without a namespace.
     */
    public static final String TEXT_EMPTY = "";
    public static final String GENERAL_GENERIC_VALUE_ATTRIBUTE_ID = "AtId";
    public static final String GENERAL_GENERIC_VALUE_TYPE_ATTRIBUTE = "GVTy";
    public static final String BASE_ELEMENT_INSTRUMENT_NAME = "INm";
    public static final String BASE_ELEMENT_INSTRUMENT_SERIAL = "ISer";
    public static final String BASE_ELEMENT_INSTRUMENT_MINAME = "IMiNm";
    public static final String BASE_ELEMENT_INSTRUMENT_INST_CODE = "ICode";
    public static final String BASE_ELEMENT_INSTRUMENT_DOC_VER = "IDocV";
    public static final String BASE_ELEMENT_INSTRUMENT_HW_VER = "IHwV";
    public static final String BASE_ELEMENT_INSTRUMENT_FIRMWARE_VER = "ISwV";
    public static final String BASE_ELEMENT_INSTRUMENT_USER = "IUs";
    public static final String BASE_ELEMENT_INSTRUMENT_LANG = "ILang";
    public static final String BASE_ELEMENT_INSTRUMENT_GUID = "IGuId";
    public static final String BASE_ELEMENT_INSTRUMENT_CAL_DATE = "ICalD";
    public static final String BASE_ELEMENT_INSTRUMENT_FIRM_DATA = "IFiD";
    public static final String BASE_ELEMENT_INSTRUMENT_USR_DATA = "IUsD";
    public static final String BASE_ELEMENT_INSTRUMENT_IPCODE = "IPCode";
    public static final String RAW_INSTRUMENT_VALUE = "RawIV";
}
