/*
 * Describes the ObjectBoxSo entity to ObjectBox: entity id 2, six properties including the
 * parentId link column, the cursor factory, the id reader and three relation descriptors. The
 * static block builds the properties first and then the relations that refer to them.
 * parentRelation stores the parent's id in parentId. measurementsRelation is a separate link list
 * to Measurement with relation id 1. childrenRelation is the reverse side of parent, so a node's
 * children are the nodes whose parentId holds its id.
 */
package Clipboard.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.List;

public final class ObjectBoxSoEntityInfo implements EntityInfo {
    /**
     * Must stay above the static block, because the Property and RelationInfo constructors there
     * receive it and it would still be null if declared later.
     */
    public static final ObjectBoxSoEntityInfo INSTANCE = new ObjectBoxSoEntityInfo();

    public static final Property idProperty;

    public static final Property baseObjectIdProperty;

    public static final Property guidProperty;

    public static final Property xmlContetntProperty;

    public static final Property usedAutotestProperty;

    public static final Property parentIdProperty;

    public static final Property[] allProperties;

    public static final Property primaryKeyProperty;

    public static final Class entityClass;

    public static final CursorFactory cursorFactory;

    public static final ObjectBoxSoIdGetter idGetter;

    public static final RelationInfo parentRelation;

    public static final RelationInfo measurementsRelation;

    public static final RelationInfo childrenRelation;

    @Override
    public int getEntityId() {
        return 2;
    }

    @Override
    public String getEntityName() {
        return "ObjectBoxSo";
    }

    @Override
    public Class getEntityClass() {
        return entityClass;
    }

    @Override
    public String getDbName() {
        return "ObjectBoxSo";
    }

    @Override
    public CursorFactory getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public Property getIdProperty() {
        return primaryKeyProperty;
    }

    @Override
    public IdGetter getIdGetter() {
        return idGetter;
    }

    @Override
    public Property[] getAllProperties() {
        return allProperties;
    }

    static {
        Class propertyType = Long.TYPE;
        idProperty = new Property(INSTANCE, 0, 1, propertyType, "id", true, "id");
        propertyType = Integer.TYPE;
        baseObjectIdProperty = new Property(INSTANCE, 1, 2, propertyType, "baseObjectID");
        propertyType = String.class;
        guidProperty = new Property(INSTANCE, 2, 3, propertyType, "guid");
        propertyType = String.class;
        xmlContetntProperty = new Property(INSTANCE, 3, 4, propertyType, "xmlContetnt");
        propertyType = String.class;
        usedAutotestProperty = new Property(INSTANCE, 4, 5, propertyType, "usedAutotest");
        propertyType = Long.TYPE;
        // parentId is the column behind the parent relation, and its property id 6 matches the
        // parentId entry in SchemaBuilder.
        parentIdProperty = new Property(INSTANCE, 5, 6, propertyType, "parentId", true);
        allProperties = new Property[]{idProperty, baseObjectIdProperty, guidProperty, xmlContetntProperty, usedAutotestProperty, parentIdProperty};
        primaryKeyProperty = ObjectBoxSoEntityInfo.idProperty;
        entityClass = ObjectBoxSo.class;
        cursorFactory = new ObjectBoxSoCursor.Companion();
        idGetter = new ObjectBoxSoIdGetter();
        ToOneGetter parentGetter = new ToOneGetter() {
            public ToOne getParent(ObjectBoxSo so) {
                return so.parent;
            }

            @Override
            public ToOne getToOne(Object object) {
                return getParent((ObjectBoxSo) object);
            }
        };
        // Source and target are both this entity, since a parent is another ObjectBoxSo.
        parentRelation = new RelationInfo(INSTANCE, INSTANCE, parentIdProperty, parentGetter);
        MeasurementEntityInfo measurementInfo = MeasurementEntityInfo.INSTANCE;
        ToManyGetter measurementsGetter = new ToManyGetter() {
            public List getMeasurements(ObjectBoxSo so) {
                return so.measurements;
            }

            @Override
            public List getToMany(Object object) {
                return getMeasurements((ObjectBoxSo) object);
            }
        };
        // The trailing 1 is the relation id, the same one SchemaBuilder registers for measurements
        // together with Measurement's entity id.
        measurementsRelation = new RelationInfo(INSTANCE, measurementInfo, measurementsGetter, 1);
        ToManyGetter childrenGetter = new ToManyGetter() {
            public List getChildren(ObjectBoxSo so) {
                return so.children;
            }

            @Override
            public List getToMany(Object object) {
                return getChildren((ObjectBoxSo) object);
            }
        };
        // A second reader of the same parent field, handed to childrenRelation so the children
        // list can be resolved from the child side.
        ToOneGetter backlinkGetter = new ToOneGetter() {
            public ToOne getParent(ObjectBoxSo so) {
                return so.parent;
            }

            @Override
            public ToOne getToOne(Object object) {
                return getParent((ObjectBoxSo) object);
            }
        };
        // Children are not stored as a list on this node. They are found by looking up nodes whose
        // parentIdProperty equals this node's id, through the backlink getter above.
        childrenRelation = new RelationInfo(INSTANCE, INSTANCE, childrenGetter, parentIdProperty, backlinkGetter);
    }

    public ObjectBoxSoEntityInfo() {
    }

    public static final class ObjectBoxSoIdGetter implements IdGetter {
        public long readId(ObjectBoxSo entity) {
            return entity.id;
        }

        @Override
        public long getId(Object object) {
            return this.readId((ObjectBoxSo) object);
        }
    }
}
