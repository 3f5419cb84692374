/*
 * A parameter read from the database, built on BcParameterBase either from an explicit id and name
 * or from a cursor row. Row-built parameters take a caption from the global translator when it has
 * one for their id. saveManipulatedValues sends the added, removed and updated value sets queued
 * on the parameter to the interlayer in one call, keyed by the parameter's id.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseParameters;

import android.content.Context;
import android.database.Cursor;

import app.localization.Localization;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.BcParameterBase;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes.EParameterEnums;
import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

public class DataBaseParameter extends BcParameterBase<DataBaseParameter> {

    public DataBaseParameter(int id, String name) {
        super(id, name);

    }

    public DataBaseParameter(int id, String name, DataBaseParameter source) {
        super(id, name, source);
    }

    public DataBaseParameter(int id, String name, EParameterEnums.ParameterDataValueType pVT, EParameterEnums.ParameterSelectionMode pSM) {
        super(id, name, pVT, pSM);
    }

    /**
     * Lets the base constructor read the row first, so _id is set before it is used to look up the
     * translated caption.
     */
    public DataBaseParameter(Context context, Cursor cursor) {
        super(context,cursor);
        Localization translator = InterLayerBase.getLanguageTranslator();
        // With no translator installed, the caption the base constructor set is kept.
        if (translator != null){
            String caption = translator.getParameter(_id);
            // A null caption from the translator also keeps the existing caption, so parameters
            // with no translation still show one.
            if (caption!=null){
                this.setCaption(caption);
            }
        }
    }

    /**
     * Sends the queued added, removed and updated entries in one call, then empties all three sets
     * whatever the call returned. Returns 0 without writing when nothing is queued to add,
     * remove or update.
     */
    public int saveManipulatedValues(){
        // Any one non-empty set is enough to trigger the write, for example a single removed entry
        // with nothing added or updated.
        if(_hashToBeManipulatedAdded.size()!=0 || _hashToBeManipulatedRemoved.size() !=0 || _hashToBeManipulatedUpdated.size() !=0) {
            int result;

            // The section key is this parameter's id plus the fixed "1". The method returns
            // whatever updateFileFromSection returns.
            result = InterLayerBase.getInterLayer().updateFileFromSection(getId(),"1", _hashToBeManipulatedAdded, _hashToBeManipulatedRemoved, _hashToBeManipulatedUpdated);
            _hashToBeManipulatedRemoved.clear();
            _hashToBeManipulatedAdded.clear();
            _hashToBeManipulatedUpdated.clear();
            return result;
        }
        else{
            return 0;
        }
    }
    @Override
    public String toString() {
        // The mask shows the id and the value data type.
        String mask = "P id %d , P type %s";
        // name() needs a non-null value data type, otherwise formatting throws a
        // NullPointerException.
        return String.format(mask, _id, this.getParameterValueDataType().name());
    }
}
