/*
 * Looks up localized display text for one language, which is chosen when the object is built. The
 * constructor resolves a language code through the ExportedLanguageModel table and keeps its id.
 * Every instance query then filters BaseObjects, Parameters or AttributeValues rows by that id, by
 * record Id and by a type string from ObjectType or ParameterType. Rows with LangId 0 act as
 * defaults: several getters fall back to them when the current language's caption is empty. The
 * static resolveLanguageCode needs no instance or database and maps a language and region pair to
 * a code.
 */
package app.localization;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.Arrays;
import java.util.List;

public class Localization {

    /**
     * Positions matter: resolveLanguageCode picks codes by index into this list, so reordering it
     * changes the codes it returns.
     */
    public static List supportedLanguages = Arrays.asList("EN-GB", "DE-DE", "SI-SI", "PL-PL", "HU-HU", "FR-FR", "ES-ES", "RU-RU", "NL-NL", "DK-DK", "SE-SE", "NO-NO", "CZ-CZ", "SK-SK", "LT-LT", "RS-RS", "IL-IL", "GR-GR", "IT-IT", "FR-CH", "DE-CH", "IT-CH");
    /**
     * Returned by resolveLanguageCode when no known language prefix matches.
     */
    public static String defaultLanguage = "EN-EN";
    public static List languageIds = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21);



    public String languageCode;
    public int languageId;
    /**
     * Throws LocalizationException if no ExportedLanguageModel row has exactly this code. A
     * constructed instance therefore starts with a code found in the table and that row's id.
     */
    public Localization(String languageCode) throws LocalizationException {
        ExportedLanguageModel model = this.findLanguage(languageCode);
        if (model == null) {
            throw new LocalizationException("Language not supported");
        } else {
            this.languageCode = languageCode;
            this.languageId = model.id;
        }
    }

    /**
     * The region is lowercased but the language is not, so language matching is a case-sensitive
     * prefix test. For example, ("de", "CH") becomes "ch" and returns index 20, DE-CH; ("it",
     * "AT") returns index 18, IT-IT; and ("en", "GB") falls through to defaultLanguage.
     */
    public static String resolveLanguageCode(String language, String region) {
        String ireg = region.toLowerCase();
        if(language.startsWith("de")) {
            if(ireg.equals("ch")) {
                return (String) supportedLanguages.get(20);
            } else if(ireg.equals("rch")) {
                return (String) supportedLanguages.get(20);
            }
            return (String) supportedLanguages.get(1);

        }
        if(language.startsWith("fr")) {
            if(ireg.equals("ch")) {
                return (String) supportedLanguages.get(19);
            } else if(ireg.equals("rch")) {
                return (String) supportedLanguages.get(19);
            }
            return (String) supportedLanguages.get(5);

        }
        // The prefix sl maps to index 2, SI-SI.
        if(language.startsWith("sl")) {
            return (String) supportedLanguages.get(2);
        }
        if(language.startsWith("pl")) {
            return (String) supportedLanguages.get(3);
        }
        if(language.startsWith("nl")) {
            return (String) supportedLanguages.get(8);
        }
        if(language.startsWith("sk")) {
            return (String) supportedLanguages.get(13);
        }
        if(language.startsWith("it")) {
            if(ireg.equals("ch") || ireg.equals("rch")) {
                return (String) supportedLanguages.get(21);
            }
            return (String) supportedLanguages.get(18);
        }
        if(language.startsWith("hu")) {
            return (String) supportedLanguages.get(4);
        }
        return defaultLanguage;
    }

    public final ExportedLanguageModel findLanguage(String code) {
        // Exact match on the code column. querySingle yields null when no row matches, and the
        // constructor turns that into an exception.
        return (ExportedLanguageModel) SQLite.select().from(ExportedLanguageModel.class).where(ExportedLanguagesAdapter.codeProperty.eq(code)).querySingle();
    }

    /**
     * Looks up the StructureObjects row for this Id in the current language and returns null when
     * there is none. When its caption is empty, it falls back to the LangId 0 row through
     * getDefaultBaseObjectName.
     */
    public String getDefaultStructureName(int objectId) {
        BaseObjects2 obj = (BaseObjects2) (new Select()).from(BaseObjects2.class).where(BaseObjectsAdapter.langIdProperty.eq(this.languageId)).and(BaseObjectsAdapter.idProperty.eq(objectId)).and(BaseObjectsAdapter.typeProperty.eq(ObjectType.BaseBaseObjects.getValue())).querySingle();
        if(obj == null) {
            return null;
        } else {
            if(obj.caption.isEmpty()){
                return this.getDefaultBaseObjectName(objectId);
            }
            return obj.caption;
        }
    }

    /**
     * Same lookup with type MeasurementResult, but an empty caption is returned as is, with no
     * fallback to LangId 0.
     */
    public String getMeasurementResultName(int objectId) {
        BaseObjects2 obj = (BaseObjects2) (new Select()).from(BaseObjects2.class).where(BaseObjectsAdapter.langIdProperty.eq(this.languageId)).and(BaseObjectsAdapter.idProperty.eq(objectId)).and(BaseObjectsAdapter.typeProperty.eq(ObjectType.MeasurementResult.getValue())).querySingle();
        if(obj == null) {
            return null;
        } else {
            return obj.caption;
        }
    }

    /**
     * Lookup with type Measurements in the current language; an empty caption has no fallback.
     */
    public String getMeasurementName(int objectId) {
        BaseObjects2 obj = (BaseObjects2) (new Select()).from(BaseObjects2.class).where(BaseObjectsAdapter.langIdProperty.eq(this.languageId)).and(BaseObjectsAdapter.idProperty.eq(objectId)).and(BaseObjectsAdapter.typeProperty.eq(ObjectType.Measurements.getValue())).querySingle();
        if(obj == null) {
            return null;
        } else {
            return  obj.caption;
        }
    }

    /**
     * Uses a fixed LangId of 0, so it returns the default-language caption of a StructureObjects
     * row, or null if the row is absent.
     */
    public String getDefaultBaseObjectName(int objectId) {
        BaseObjects2 obj = (BaseObjects2) (new Select()).from(BaseObjects2.class).where(BaseObjectsAdapter.langIdProperty.eq(0)).and(BaseObjectsAdapter.idProperty.eq(objectId)).and(BaseObjectsAdapter.typeProperty.eq(ObjectType.BaseBaseObjects.getValue())).querySingle();
        if(obj == null) {
            return null;
        } else {
            return  obj.caption;
        }
    }

    /**
     * This lookup and the two getDefault lookups below share one shape: LangId 0, the given Id and
     * one ParameterType value, returning the caption or null.
     */
    public String getDefaultMeasurementLimit(int parameterId) {
        Parameters obj = (Parameters) (new Select()).from(Parameters.class).where(ParametersAdapter.langIdProperty.eq(0)).and(ParametersAdapter.idProperty.eq(parameterId)).and(ParametersAdapter.typeProperty.eq(ParameterType.MEASUREMENT_LIMIT.getValue())).querySingle();
        if(obj == null) {
            return null;
        } else {
            return  obj.caption;
        }
    }

    public String getDefaultMeasurementParameter(int parameterId) {
        Parameters obj = (Parameters) (new Select()).from(Parameters.class).where(ParametersAdapter.langIdProperty.eq(0)).and(ParametersAdapter.idProperty.eq(parameterId)).and(ParametersAdapter.typeProperty.eq(ParameterType.MEASUREMENT_PARAMETERS.getValue())).querySingle();
        if(obj == null) {
            return null;
        } else {
            return  obj.caption;
        }
    }

    public String getDefaultParameter(int parameterId) {
        Parameters obj = (Parameters) (new Select()).from(Parameters.class).where(ParametersAdapter.langIdProperty.eq(0)).and(ParametersAdapter.idProperty.eq(parameterId)).and(ParametersAdapter.typeProperty.eq(ParameterType.PARAMETERS.getValue())).querySingle();
        if(obj == null) {
            return null;
        } else {
            return  obj.caption;
        }
    }

    /**
     * The argument is compared with BaseId, not LangId. LangId is fixed at 0, and rows are sorted
     * by Id ascending, so positions line up with getParameterValues.
     */
    public List getDefaultParameterValues(int languageId) {
        return (new Select()).from(AttributeValues.class).where(AttributeValuesAdapter.langIdProperty.eq(0)).and(AttributeValuesAdapter.baseIdProperty.eq(languageId)).and(AttributeValuesAdapter.typeProperty.eq(ParameterType.PARAMETERS.getValue())).orderBy(AttributeValuesAdapter.idProperty, true).queryList();
    }

    /**
     * Current-language lookup. Returns null when the row is missing, and the LangId 0 caption when
     * the row's caption is empty.
     */
    public String getMeasurementLimit(int parameterId) {
        Parameters obj = (Parameters) (new Select()).from(Parameters.class).where(ParametersAdapter.langIdProperty.eq(this.languageId)).and(ParametersAdapter.idProperty.eq(parameterId)).and(ParametersAdapter.typeProperty.eq(ParameterType.MEASUREMENT_LIMIT.getValue())).querySingle();
        if(obj == null) {
            return null;
        } else {
            if(obj.caption.isEmpty()) return this.getDefaultMeasurementLimit(parameterId);
            return  obj.caption;
        }
    }

    /**
     * Same fallback rule as getMeasurementLimit, with type MeasurementParameter.
     */
    public String getMeasurementParameter(int parameterId) {
        Parameters obj = (Parameters) (new Select()).from(Parameters.class).where(ParametersAdapter.langIdProperty.eq(this.languageId)).and(ParametersAdapter.idProperty.eq(parameterId)).and(ParametersAdapter.typeProperty.eq(ParameterType.MEASUREMENT_PARAMETERS.getValue())).querySingle();
        if(obj == null) {
            return null;
        } else {
            if(obj.caption.isEmpty()) return this.getDefaultMeasurementParameter(parameterId);
            return  obj.caption;
        }
    }

    /**
     * Matches on language, BaseId, type MeasurementParameter and a Name equal to typeId. Returns
     * "???" instead of null when no row matches, and does not fall back to LangId 0.
     */
    public String getMeasurementParameterCaption(int baseId, String typeId) {
        AttributeValues attributeValue = (AttributeValues) (new Select()).from(AttributeValues.class).where(AttributeValuesAdapter.langIdProperty.eq(this.languageId)).and(AttributeValuesAdapter.baseIdProperty.eq(baseId)).and(AttributeValuesAdapter.typeProperty.eq(ParameterType.MEASUREMENT_PARAMETERS.getValue())).and(AttributeValuesAdapter.nameProperty.eq(typeId)).querySingle();
        if(attributeValue != null) {
            return attributeValue.caption;
        } else {
            return "???";
        }
    }

    /**
     * The argument is matched against BaseId while the language filter is this.languageId; results
     * are ordered by Id ascending.
     */
    public List getMeasurementParameterValues(int languageId) {
        return (new Select()).from(AttributeValues.class).where(AttributeValuesAdapter.langIdProperty.eq(this.languageId)).and(AttributeValuesAdapter.baseIdProperty.eq(languageId)).and(AttributeValuesAdapter.typeProperty.eq(ParameterType.MEASUREMENT_PARAMETERS.getValue())).orderBy(AttributeValuesAdapter.idProperty, true).queryList();
    }

    /**
     * Same fallback rule as getMeasurementLimit, with type Parameters.
     */
    public String getParameter(int parameterId) {
        Parameters obj = (Parameters) (new Select()).from(Parameters.class).where(ParametersAdapter.langIdProperty.eq(this.languageId)).and(ParametersAdapter.idProperty.eq(parameterId)).and(ParametersAdapter.typeProperty.eq(ParameterType.PARAMETERS.getValue())).querySingle();
        if(obj == null) {
            return null;
        } else {
            if(obj.caption.isEmpty()) return this.getDefaultParameter(parameterId);
            return  obj.caption;
        }
    }

    /**
     * As getMeasurementParameterValues but with type Parameters; getParameterCaption indexes this
     * Id order by position.
     */
    public List getParameterValues(int languageId) {
        return (new Select()).from(AttributeValues.class).where(AttributeValuesAdapter.langIdProperty.eq(this.languageId)).and(AttributeValuesAdapter.baseIdProperty.eq(languageId)).and(AttributeValuesAdapter.typeProperty.eq(ParameterType.PARAMETERS.getValue())).orderBy(AttributeValuesAdapter.idProperty, true).queryList();
    }

    /**
     * Takes the entry at position column from the current-language list. If its caption is empty,
     * it takes the entry at the same position in the LangId 0 list. For example, with column 2 and
     * five results, results[2].caption is returned unless it is empty. A column at or past the
     * result list size returns null.
     */
    public String getParameterCaption(int baseId, int column) {
        List results = this.getParameterValues(baseId);
        List defaults = this.getDefaultParameterValues(baseId);
        if(column < results.size()) {
            String name;
            if(((AttributeValues)results.get(column)).caption.isEmpty()){
                name = ((AttributeValues)defaults.get(column)).caption;
            } else {
                name = ((AttributeValues)results.get(column)).caption;
            }
            return name;
        } else {
            return null;
        }

    }


}
