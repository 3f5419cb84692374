/*
 * Holds one affiliation read from a file: a parameter family id, a parameter id, an optional
 * database id and an ordered list of attribute values. Values added through addValue are stamped
 * with this affiliation's family and parameter ids. equals and hashCode both use the family id,
 * the parameter id and the attribute values in list order, and both ignore the database id and the
 * attribute ids, so the two stay consistent.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile;

import android.util.Log;

import com.google.gson.annotations.Expose;

public class AffiliationFromFile {
    private boolean debugEnabled = false;
    String dataBaseId;
    String parameterFamilyId;
    int parameterId;

    @Expose
    AffiliationsFromFileValues valueList = new AffiliationsFromFileValues();

    public AffiliationFromFile(String paramFamilyId, int paramId) {
        parameterFamilyId = paramFamilyId;
        parameterId = paramId;
    }

    public void addValue(AffiliationFromFileValue value) {
        // Overwrites whatever parameter and family ids the value already carried, so a value added
        // here always matches its owner.
        value.setParameterId(this.getParameterId());
        value.setFamilyId(parameterFamilyId);
        valueList.add(value);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AffiliationFromFile))
            return false;
        AffiliationFromFile aff = (AffiliationFromFile) obj;

        // The family id of this object must be non-null here, and so must each attribute value of
        // this object compared in the loop below.
        if (!parameterFamilyId.equals(aff.parameterFamilyId)) {
            return false;
        }
        if (parameterId != aff.parameterId) {
            return false;
        }

        int thisLen = valueList.size();
        int objLen = aff.valueList.size();

        if (thisLen != objLen) {
            if (debugEnabled) Log.e("APAT>" + this.getClass().getSimpleName(), "Value list are different size");
            return false;
        }

        for (int i = 0; i < thisLen; i++) {
            String thisVal = valueList.get(i).getAttributeValue();
            String thatVal = aff.valueList.get(i).getAttributeValue();

            if (!thisVal.equals(thatVal)) {
                if (debugEnabled) Log.e("APAT>" + this.getClass().getSimpleName(), "Attributes are different " + thisVal + "!=" + thatVal);
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Example: family "F" (hash 70), parameter id 3 and no values give 70*31+3 = 2173.
        int result = parameterFamilyId == null ? 0 : parameterFamilyId.hashCode();
        result = 31 * result + parameterId;
        for (int i = 0; i < valueList.size(); i++) {
            String val = valueList.get(i).getAttributeValue();
            result = 31 * result + (val == null ? 0 : val.hashCode());
        }
        return result;
    }

    public String getDataBaseId() {
        return dataBaseId;
    }

    public String getParameterFamilyId() {
        return parameterFamilyId;
    }

    public int getParameterId() {
        return parameterId;
    }

    public AffiliationsFromFileValues getValueList() {
        return valueList;
    }

    public void setDataBaseId(String dataBaseId) {
        this.dataBaseId = dataBaseId;
    }

    public void setParameterFamilyId(String parameterFamilyId) {
        this.parameterFamilyId = parameterFamilyId;
    }

    public void setParameterId(int parameterId) {
        this.parameterId = parameterId;
    }

    public void setValueList(AffiliationsFromFileValues valueList) {
        this.valueList = valueList;
    }
}
