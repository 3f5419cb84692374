/*
 * Writes Measurement objects into an ObjectBox cursor. The static indices hold the property ids
 * from MeasurementEntityInfo, put flattens one object into a single native collect call, and
 * Companion builds these cursors for the store. Reading the indices triggers
 * MeasurementEntityInfo's initialisation, so its properties exist before any put runs.
 */
package Clipboard.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class MeasurementCursor extends Cursor<Measurement> {
    public static final MeasurementEntityInfo.MeasurementIdGetter FACTORY;
    public static final int guidIndex;
    public static final int instrumentXmlIndex;
    public static final int xmlContetntIndex;

    static {
        FACTORY = MeasurementEntityInfo.idGetter;
        guidIndex = MeasurementEntityInfo.guidProperty.id;
        xmlContetntIndex = MeasurementEntityInfo.xmlContetntProperty.id;
        instrumentXmlIndex = MeasurementEntityInfo.instrumentXmlProperty.id;
    }

    @Override
    public long put(Measurement entity) {
        String guid = entity.getGuid();
        // A null string is sent with property id 0, so its slot carries no value in place of the
        // field's id.
        int guidId = guid != null ? guidIndex : 0;
        String xmlContetnt = entity.getXmlContetnt();
        int xmlContetntId = xmlContetnt != null ? xmlContetntIndex : 0;
        String instrumentXml = entity.getInstrumentXml();
        int instrumentXmlId = instrumentXml != null ? instrumentXmlIndex : 0;
        // Only the first three string slots are used and every other slot gets id 0. The returned
        // id is copied into the entity so that the object matches its stored record.
        long assignedId = Cursor.collect313311(this.cursor, entity.getId(), 3, guidId, guid, xmlContetntId, xmlContetnt, instrumentXmlId, instrumentXml, 0, null, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        entity.setId(assignedId);
        return assignedId;
    }

    public MeasurementCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
        super(tx, cursorHandle, MeasurementEntityInfo.INSTANCE, boxStore);
    }

    @Override
    public long getId(Measurement entity) {
        return entity.getId();
    }

    public static final class Companion implements CursorFactory {
        @Override
        public Cursor createCursor(Transaction tx, long cursorHandle, BoxStore boxStorePointer) {
            return new MeasurementCursor(tx, cursorHandle, boxStorePointer);
        }
    }
}
