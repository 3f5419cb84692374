/*
 * Holds a base object's parameters as one flat list and also sorts them into groups by the
 * parameter's group name. Groups are created the first time a name appears and are kept both in
 * first-seen order and in a table keyed by name. A parameter without a group name is stored only
 * in the flat list.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses.GeneralGroupList;

public class BaseObjectDataBaseParameters extends ArrayList<BaseObjectParameter> {

    /**
     * Groups in the order their names were first added; each entry is the same object stored under
     * that name in namedGroupList.
     */
    List<GeneralGroupList<BaseObjectParameter>> groupLists = new ArrayList<GeneralGroupList<BaseObjectParameter>>();
    Hashtable<String,GeneralGroupList<BaseObjectParameter>> namedGroupList = new Hashtable<String,GeneralGroupList<BaseObjectParameter>>();

    @Override
    public boolean add(BaseObjectParameter baseObjectParameter)
    {
        // A null parameter is neither grouped nor stored, and the method reports false.
        if (baseObjectParameter==null) {return false;}

        // Example: adding parameters with groups "A", "B", "A" gives groupLists [A, B], with two
        // entries in A.
        if (baseObjectParameter.getDataBaseParameter().getParameterGroupName()!=null && !baseObjectParameter.getDataBaseParameter().getParameterGroupName().isEmpty())
        {
            if (!namedGroupList.containsKey(baseObjectParameter.getDataBaseParameter().getParameterGroupName()))
            {
                namedGroupList.put(baseObjectParameter.getDataBaseParameter().getParameterGroupName(),new GeneralGroupList<BaseObjectParameter>(baseObjectParameter.getDataBaseParameter().getParameterGroupName()));
                groupLists.add(namedGroupList.get(baseObjectParameter.getDataBaseParameter().getParameterGroupName()));
            }

            GeneralGroupList<BaseObjectParameter> g =  namedGroupList.get(baseObjectParameter.getDataBaseParameter().getParameterGroupName());
            g.add(baseObjectParameter);
        }
        // Only this single-element add is overridden, and ArrayList's other insertion methods do
        // not call it, so parameters inserted through them are not grouped.
        return super.add(baseObjectParameter);
    }
}
