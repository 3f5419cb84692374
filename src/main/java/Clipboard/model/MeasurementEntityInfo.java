/*
 * Describes the Measurement entity to ObjectBox: entity id 1, its four properties, the id
 * property, the cursor factory and the id reader. The static block builds each Property with an
 * ordinal, a property id and a Java type. These ids feed MeasurementCursor's indices and match the
 * property ids in SchemaBuilder.addMeasurementEntity. All of it is static and built once, when the
 * class is first used.
 */
package Clipboard.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class MeasurementEntityInfo implements EntityInfo {
    /**
     * Field initialisers and static blocks run in textual order, so this instance exists before
     * the static block below. Every Property there takes it as owner and would receive null if
     * this line moved below that block.
     */
    public static final MeasurementEntityInfo INSTANCE = new MeasurementEntityInfo();

    public static final Property idProperty;

    public static final Property guidProperty;

    public static final Property xmlContetntProperty;

    public static final Property instrumentXmlProperty;

    public static final Property[] allProperties;

    public static final Property primaryKeyProperty;

    public static final Class entityClass;

    public static final CursorFactory cursorFactory;

    public static final MeasurementIdGetter idGetter;

    @Override
    public int getEntityId() {
        return 1;
    }

    @Override
    public String getEntityName() {
        return "Measurement";
    }

    @Override
    public Class getEntityClass() {
        return entityClass;
    }

    @Override
    public String getDbName() {
        return "Measurement";
    }

    @Override
    public CursorFactory getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public IdGetter getIdGetter() {
        return idGetter;
    }

    @Override
    public Property[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property getIdProperty() {
        return primaryKeyProperty;
    }

    static {
        Class propertyType = Long.TYPE;
        // The id property is the only one built with the longer constructor, and it becomes
        // primaryKeyProperty below.
        idProperty = new Property(INSTANCE, 0, 1, propertyType, "id", true, "id");
        propertyType = String.class;
        guidProperty = new Property(INSTANCE, 1, 2, propertyType, "guid");
        propertyType = String.class;
        xmlContetntProperty = new Property(INSTANCE, 2, 3, propertyType, "xmlContetnt");
        propertyType = String.class;
        instrumentXmlProperty = new Property(INSTANCE, 3, 4, propertyType, "instrumentXml");
        allProperties = new Property[]{idProperty, guidProperty, xmlContetntProperty, instrumentXmlProperty};
        primaryKeyProperty = MeasurementEntityInfo.idProperty;
        entityClass = Measurement.class;
        cursorFactory = new MeasurementCursor.Companion();
        idGetter = new MeasurementEntityInfo.MeasurementIdGetter();
    }

    public MeasurementEntityInfo() {
    }

    public static final class MeasurementIdGetter implements IdGetter {
        /**
         * Reads the id straight from the entity. getId casts any object to Measurement first, so
         * an object of another type throws ClassCastException.
         */
        public long readId(Measurement entity) {
            return entity.getId();
        }

        @Override
        public long getId(Object object) {
            return this.readId((Measurement) object);
        }
    }

}
