/*
 * Serializable holder for an element type plus a group id and a child id. toString labels the two
 * ids as database ids.
 */
package autotest2;

import java.io.Serializable;

public class SelectedElement implements Serializable {
    public int elementType;
    public long childId;
    public long groupId;

    public SelectedElement(int elementType, long groupId, long childId) {
        this.elementType = elementType;
        this.groupId = groupId;
        this.childId = childId;
    }

    @Override
    public String toString() {
        return "SelectedElement{" +
                "elementType=" + elementType +
                ", db_id_childId=" + childId +
                ", db_id_groupId=" + groupId +
                '}';
    }
}
