package app.localization;

import java.util.Arrays;
import java.util.List;

/**
 * Looks up captions for one language. Rows with langId 0 are the fallback set queried by the
 * getDefault methods.
 */
public class Localization {

    /**
     * resolveLanguageCode picks entries by position, so reordering or inserting here changes its
     * results.
     */
    public static List supportedLanguages = Arrays.asList("EN-GB", "DE-DE", "SI-SI", "PL-PL", "HU-HU", "FR-FR", "ES-ES", "RU-RU", "NL-NL", "DK-DK", "SE-SE", "NO-NO", "CZ-CZ", "SK-SK", "LT-LT", "RS-RS", "IL-IL", "GR-GR", "IT-IT", "FR-CH", "DE-CH", "IT-CH");
    public static String defaultLanguage = "EN-EN";
    /**
     * Holds 22 values, the same count as supportedLanguages.
     */
    public static List languageIds = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21);



    public String languageCode;
    public int languageId;
    /**
     * Throws LocalizationException when findLanguage returns null. Otherwise languageId comes from
     * the matching row's id, not from languageIds.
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
     * Region is compared lowercased, but the language prefix is case-sensitive. A null region
     * throws NullPointerException. Examples: de with CH or rch gives index 20, DE-CH; de with AT
     * gives index 1, DE-DE; fr with ch gives index 19, FR-CH. Unmatched languages return
     * defaultLanguage.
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
            return (String) supportedLanguages.get(21);
        }
        if(language.startsWith("hu")) {
            return (String) supportedLanguages.get(4);
        }
        return defaultLanguage;
    }

    public final ExportedLanguageModel findLanguage(String code) {
        return (ExportedLanguageModel) gb.m_2.a().b(ExportedLanguageModel.class).t(ExportedLanguagesAdapter.codeProperty.b(code)).s();
    }

    /**
     * An empty caption falls back to the langId 0 row. A null caption throws NullPointerException
     * at isEmpty. A missing row for this language returns null without trying the fallback.
     */
    public String getDefaultStructureName(int objectId) {
        BaseObjects2 obj = (BaseObjects2) (new gb.n_2()).b(BaseObjects2.class).t(BaseObjectsAdapter.langIdProperty.b(this.languageId)).t(BaseObjectsAdapter.idProperty.b(objectId)).t(BaseObjectsAdapter.typeProperty.b(ObjectType.BaseBaseObjects.getValue())).s();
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
     * There is no fallback here; an empty caption is returned as is.
     */
    public String getMeasurementResultName(int objectId) {
        BaseObjects2 obj = (BaseObjects2) (new gb.n_2()).b(BaseObjects2.class).t(BaseObjectsAdapter.langIdProperty.b(this.languageId)).t(BaseObjectsAdapter.idProperty.b(objectId)).t(BaseObjectsAdapter.typeProperty.b(ObjectType.MeasurementResult.getValue())).s();
        if(obj == null) {
            return null;
        } else {
            return obj.caption;
        }
    }

    public String getMeasurementName(int objectId) {
        BaseObjects2 obj = (BaseObjects2) (new gb.n_2()).b(BaseObjects2.class).t(BaseObjectsAdapter.langIdProperty.b(this.languageId)).t(BaseObjectsAdapter.idProperty.b(objectId)).t(BaseObjectsAdapter.typeProperty.b(ObjectType.Measurements.getValue())).s();
        if(obj == null) {
            return null;
        } else {
            return  obj.caption;
        }
    }

    /**
     * Always queries langId 0, whatever languageId this instance holds.
     */
    public String getDefaultBaseObjectName(int objectId) {
        BaseObjects2 obj = (BaseObjects2) (new gb.n_2()).b(BaseObjects2.class).t(BaseObjectsAdapter.langIdProperty.b(0)).t(BaseObjectsAdapter.idProperty.b(objectId)).t(BaseObjectsAdapter.typeProperty.b(ObjectType.BaseBaseObjects.getValue())).s();
        if(obj == null) {
            return null;
        } else {
            return  obj.caption;
        }
    }

    public String getDefaultMeasurementLimit(int parameterId) {
        Parameters obj = (Parameters) (new gb.n_2()).b(Parameters.class).t(ParametersAdapter.langIdProperty.b(0)).t(ParametersAdapter.idProperty.b(parameterId)).t(ParametersAdapter.typeProperty.b(ParameterType.MEASUREMENT_LIMIT.getValue())).s();
        if(obj == null) {
            return null;
        } else {
            return  obj.caption;
        }
    }

    public String getDefaultMeasurementParameter(int parameterId) {
        Parameters obj = (Parameters) (new gb.n_2()).b(Parameters.class).t(ParametersAdapter.langIdProperty.b(0)).t(ParametersAdapter.idProperty.b(parameterId)).t(ParametersAdapter.typeProperty.b(ParameterType.MEASUREMENT_PARAMETERS.getValue())).s();
        if(obj == null) {
            return null;
        } else {
            return  obj.caption;
        }
    }

    public String getDefaultParameter(int parameterId) {
        Parameters obj = (Parameters) (new gb.n_2()).b(Parameters.class).t(ParametersAdapter.langIdProperty.b(0)).t(ParametersAdapter.idProperty.b(parameterId)).t(ParametersAdapter.typeProperty.b(ParameterType.PARAMETERS.getValue())).s();
        if(obj == null) {
            return null;
        } else {
            return  obj.caption;
        }
    }

    /**
     * Filters LangId 0 and sets BaseId to the argument, despite the argument's name.
     */
    public List getDefaultParameterValues(int languageId) {
        return (new gb.n_2()).b(AttributeValues.class).t(AttributeValuesAdapter.langIdProperty.b(0)).t(AttributeValuesAdapter.baseIdProperty.b(languageId)).t(AttributeValuesAdapter.typeProperty.b(ParameterType.PARAMETERS.getValue())).w(AttributeValuesAdapter.idProperty, true).r();
    }

    /**
     * An empty caption falls back to the langId 0 row of the same type. A missing row returns
     * null.
     */
    public String getMeasurementLimit(int parameterId) {
        Parameters obj = (Parameters) (new gb.n_2()).b(Parameters.class).t(ParametersAdapter.langIdProperty.b(this.languageId)).t(ParametersAdapter.idProperty.b(parameterId)).t(ParametersAdapter.typeProperty.b(ParameterType.MEASUREMENT_LIMIT.getValue())).s();
        if(obj == null) {
            return null;
        } else {
            if(obj.caption.isEmpty()) return this.getDefaultMeasurementLimit(parameterId);
            return  obj.caption;
        }
    }

    public String getMeasurementParameter(int parameterId) {
        Parameters obj = (Parameters) (new gb.n_2()).b(Parameters.class).t(ParametersAdapter.langIdProperty.b(this.languageId)).t(ParametersAdapter.idProperty.b(parameterId)).t(ParametersAdapter.typeProperty.b(ParameterType.MEASUREMENT_PARAMETERS.getValue())).s();
        if(obj == null) {
            return null;
        } else {
            if(obj.caption.isEmpty()) return this.getDefaultMeasurementParameter(parameterId);
            return  obj.caption;
        }
    }

    /**
     * A missing row yields "???" rather than null.
     */
    public String getMeasurementParameterCaption(int baseId, String typeId) {
        AttributeValues attributeValue = (AttributeValues) (new gb.n_2()).b(AttributeValues.class).t(AttributeValuesAdapter.langIdProperty.b(this.languageId)).t(AttributeValuesAdapter.baseIdProperty.b(baseId)).t(AttributeValuesAdapter.typeProperty.b(ParameterType.MEASUREMENT_PARAMETERS.getValue())).t(AttributeValuesAdapter.nameProperty.b(typeId)).s();
        if(attributeValue != null) {
            return attributeValue.caption;
        } else {
            return "???";
        }
    }

    public List getMeasurementParameterValues(int languageId) {
        return (new gb.n_2()).b(AttributeValues.class).t(AttributeValuesAdapter.langIdProperty.b(this.languageId)).t(AttributeValuesAdapter.baseIdProperty.b(languageId)).t(AttributeValuesAdapter.typeProperty.b(ParameterType.MEASUREMENT_PARAMETERS.getValue())).w(AttributeValuesAdapter.idProperty, true).r();
    }

    public String getParameter(int parameterId) {
        Parameters obj = (Parameters) (new gb.n_2()).b(Parameters.class).t(ParametersAdapter.langIdProperty.b(this.languageId)).t(ParametersAdapter.idProperty.b(parameterId)).t(ParametersAdapter.typeProperty.b(ParameterType.PARAMETERS.getValue())).s();
        if(obj == null) {
            return null;
        } else {
            if(obj.caption.isEmpty()) return this.getDefaultParameter(parameterId);
            return  obj.caption;
        }
    }

    /**
     * The argument filters BaseId; the language always comes from this.languageId.
     */
    public List getParameterValues(int languageId) {
        return (new gb.n_2()).b(AttributeValues.class).t(AttributeValuesAdapter.langIdProperty.b(this.languageId)).t(AttributeValuesAdapter.baseIdProperty.b(languageId)).t(AttributeValuesAdapter.typeProperty.b(ParameterType.PARAMETERS.getValue())).w(AttributeValuesAdapter.idProperty, true).r();
    }

    /**
     * Indexes both lists by position, so current-language and langId 0 rows must line up one to
     * one. A column past the end of results returns null. When the caption is empty and column is
     * past the end of defaults, it throws IndexOutOfBoundsException. A negative column throws from
     * results.get.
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
