/*
 * Base for structure items that refer to a base object by id. The id and an old raw string carry
 * @Expose, while the base object and its owning list are transient. getBaseObject resolves the id
 * through the list passed to the constructor and caches the result.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.BaseCommon;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.RawBaseDataSetObject;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonInterfaces.IBaseGenericList;

import com.google.gson.annotations.Expose;

public class StructureBaseCommon <T extends RawBaseDataSetObject<T>, Tlist extends IBaseGenericList<T>> {

    private transient T baseObject;

    @Expose
    protected int baseObjectId;



    public int getBaseObjectId() {
        return baseObjectId;
    }

    public void setBaseObjectId(int baseObjectId) {
        this.baseObjectId = baseObjectId;
    }

    @Expose
    protected String oldRawString;

    public String getOldRawString() {
        // A missing raw string is replaced by an empty string and stored, so callers never receive
        // null.
        if (oldRawString == null)
            oldRawString = "";
        return oldRawString;
    }

    public void setOldRawString(String oldRawString) {
        this.oldRawString = oldRawString;
    }

    private transient Tlist list;


    public StructureBaseCommon() {
    }


    public StructureBaseCommon(Tlist list) {
        this.list = list;
    }

    public T getBaseObject() {

        // A new lookup also runs after setBaseObjectId changes the id; it needs the list from the
        // one-argument constructor and returns whatever that list gives for the id.
        if (baseObject == null || baseObject.getId() != baseObjectId) {
            // Cached object is missing or stale, look it up again
            baseObject = list.getById(baseObjectId);
        }
        return baseObject;
    }

    public String getComment() {
        return "";
    }
}
