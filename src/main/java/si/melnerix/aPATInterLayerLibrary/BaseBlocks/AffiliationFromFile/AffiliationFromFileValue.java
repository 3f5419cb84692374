/*
 * Plain holder for one attribute id and value, plus the family and parameter ids of the
 * affiliation it belongs to.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile;

import com.google.gson.annotations.Expose;

public class AffiliationFromFileValue {
    @Expose
    public String attributeValue;
    @Expose
    public int attributeId;

    String familyId;
    int parameterId;

    /**
     * No-argument constructor used by AffiliationsFromFile.LoadFromDb, which then sets each field
     * from the row.
     */
    public AffiliationFromFileValue() {
    }

    public AffiliationFromFileValue(int attId, String attVal) {
        attributeId = attId;
        attributeValue = attVal;
    }

    public int getAttributeId() {
        return attributeId;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public String getFamilyId() {
        return familyId;
    }

    public int getParameterId() {
        return parameterId;
    }

    public void setAttributeId(int attributeId) {
        this.attributeId = attributeId;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setParameterId(int parameterId) {
        this.parameterId = parameterId;
    }
}
