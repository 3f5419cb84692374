/*
 * Stored tree node with a guid, XML content, an autotest string and an integer base object id. It
 * links to one parent node, to child nodes and to a list of Measurement records. Its relation
 * fields are created with this object as owner and the relation descriptors from
 * ObjectBoxSoEntityInfo, so creating a node first loads that class.
 */
package Clipboard.model;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToMany;
import io.objectbox.relation.ToOne;

import java.util.List;

@Entity
public class ObjectBoxSo {
    public ToMany<ObjectBoxSo> children = new ToMany<>(this, ObjectBoxSoEntityInfo.childrenRelation);
    int baseObjectID = 0;
    private String guid = "";
    long id = 0L;
    public List<Measurement> measurements = new ToMany<>(this, ObjectBoxSoEntityInfo.measurementsRelation);

    public ToOne<ObjectBoxSo> parent = new ToOne<>(this, ObjectBoxSoEntityInfo.parentRelation);
    private String usedAutotest = "";
    private String xmlContetnt = "";
    /**
     * Set by ObjectBoxSoCursor.put. It is transient, so it is not one of the stored properties.
     */
    transient BoxStore __boxStore;


    public String getGuid() {
        return this.guid;
    }

    public String getUsedAutotest() {
        return this.usedAutotest;
    }


    public String getXmlContetnt() {
        return this.xmlContetnt;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }


    public void setUsedAutotest(String usedAutotest) {
        this.usedAutotest = usedAutotest;
    }


    public void setXmlContetnt(String xmlContetnt) {
        this.xmlContetnt = xmlContetnt;
    }
}
