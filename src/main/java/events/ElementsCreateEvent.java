package events;

import java.util.List;

import autotest.AutotestEntries;
import si.melnerix.aPATInterLayerLibrary.BaseBlocks.DataBaseBaseObjects.DataBaseObjects.BaseObject;

/**
 * Asks for count elements of one base object type, numbered from startNumber with digitFormat
 * digits. parameters holds AddMultipleElementsDialog.ElementEntry items: entry 0 is the name
 * prefix, the others are default parameter values.
 */
public class ElementsCreateEvent {
    public BaseObject baseObject;
    public List parameters;
    public int count;
    public int startNumber;
    public int digitFormat;
    public AutotestEntries autotest;

    public void setBaseObject(BaseObject baseObject) {
        this.baseObject = baseObject;
    }

    public void setParameters(List parameters) {
        this.parameters = parameters;
    }
}
