/*
 * Extends the base node with an optional link to a child parameter, identified by an id and a
 * ParameterChildType, and makes nodes sortable by caption. SetChildIdAndType records the link, and
 * get_DataParameterChild asks LoadChild for the child on first access.
 */
package si.melnerix.aPATInterLayerLibrary.BaseBlocks.CommonObjects.CommonSimpleNodes;

import android.content.Context;
import android.database.Cursor;

/**
 * Node that can refer to a child parameter by id and type.
 */
public class SimpleNode extends BaseSimpleNode implements Comparable {

    public static final String TAG = "SimpleNode";
    /**
     * Returned by getDataParameterChild; the lazily loaded child is kept separately in
     * _dataParameterChild.
     */
    protected Object DataParameterChild ;
    protected Integer DataParameterChildId = null;
    protected EParameterEnums.ParameterChildType DataParameterChildType;
    private Object _dataParameterChild;

    /**
     * Unlike the base factory, this also copies the name into the caption, so compareTo works on
     * such nodes.
     */
    public static SimpleNode FromFileExtender(int id, String name) {
        SimpleNode newNode = new SimpleNode(id, name);
        newNode.isOriginal = false;
        newNode.setCaption(name);
        return newNode;
    }

    public void LoadChild(int measModeId) {

        // no child is loaded for any type
        switch (this.DataParameterChildType) {

            case DataBaseAttribute:
                break;
        }
    }

    public SimpleNode(int id, String name) {
        super(id, name);
    }

    /**
     * Clears DataParameterChild, so getDataParameterChild returns null for the new id and type
     * until it is assigned again.
     */
    public void SetChildIdAndType(int childId, EParameterEnums.ParameterChildType childType) {
        DataParameterChild = null;
        DataParameterChildId = childId;
        DataParameterChildType = childType;
    }

    /**
     * Orders by caption ignoring case, reading _caption directly rather than getCaption, so both
     * nodes need a non-null caption; any argument that is not a SimpleNode throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object t) {
        if (!(t instanceof SimpleNode)) {
            throw new ClassCastException();
        }
        return this._caption.compareToIgnoreCase(((SimpleNode) t)._caption);
    }

    public Object getDataParameterChild() {
        return DataParameterChild;
    }

    public Integer getDataParameterChildId() {
        return DataParameterChildId;
    }

    public EParameterEnums.ParameterChildType getDataParameterChildType() {
        return DataParameterChildType;
    }

    /**
     * Calls LoadChild only when the type is not Null, an id has been set and nothing is cached
     * yet, passing -1 as the measurement mode.
     */
    public Object get_DataParameterChild() {
        if (DataParameterChildType != EParameterEnums.ParameterChildType.Null && !(DataParameterChildId == null) && _dataParameterChild == null) {
            LoadChild(-1);
        }

        return _dataParameterChild;
    }

    @Override
    public String toString() {
       return getName();
    }

    public SimpleNode(int id,String name, BaseSimpleNode parent){
        super(id,name,parent);
    }

    public SimpleNode(Context context, Cursor cursor) {
        super(context, cursor);
    }
}
