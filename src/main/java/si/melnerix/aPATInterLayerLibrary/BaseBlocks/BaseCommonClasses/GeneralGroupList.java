/*
 * ArrayList that also carries a group name, fixed when the list is created.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.BaseCommonClasses;

import java.util.ArrayList;

public class GeneralGroupList<T> extends ArrayList<T>{
    private String GroupName;

    public GeneralGroupList(String groupName){
        GroupName = groupName;
    }

    public String getGroupName(){
        return GroupName;

    }
}
