/*
 * List of affiliation values that also indexes each added value by attribute id in a Hashtable.
 * When two values share an attribute id, both stay in the list, but getByAttributeId returns the
 * one added last.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.AffiliationFromFile;

import java.util.ArrayList;
import java.util.Hashtable;

public class AffiliationsFromFileValues extends ArrayList<AffiliationFromFileValue> {
    private Hashtable<Integer, AffiliationFromFileValue> dataBaseParameterHashtable_id = new Hashtable<>();

    public AffiliationsFromFileValues() {
    }


    public AffiliationFromFileValue getByAttributeId(int attributeId){
        if (dataBaseParameterHashtable_id.containsKey(attributeId)==false) return null;
        return dataBaseParameterHashtable_id.get(attributeId);
    }

    @Override
    public boolean add(AffiliationFromFileValue object) {
        dataBaseParameterHashtable_id.put(object.getAttributeId(),object);
        return super.add(object);
    }
}
