/*
 * Writes ObjectBoxSo nodes into an ObjectBox cursor in three steps. It stores the parent first if
 * the parent needs it, then writes the node's own fields in one native collect call, then applies
 * pending changes to the measurements and children lists. The static indices hold property ids
 * from ObjectBoxSoEntityInfo, and Companion builds these cursors for the store.
 */
package Clipboard.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

public final class ObjectBoxSoCursor extends Cursor<ObjectBoxSo> {
    public static final ObjectBoxSoEntityInfo.ObjectBoxSoIdGetter FACTORY;

    public static final int baseObjectIdIndex;


    public static final int guidIndex;
    public static final int parentIdIndex;
    public static final int usedAutotestIndex;
    public static final int xmlContetntIndex;


    static {
        FACTORY = ObjectBoxSoEntityInfo.idGetter;
        baseObjectIdIndex = ObjectBoxSoEntityInfo.baseObjectIdProperty.id;
        guidIndex = ObjectBoxSoEntityInfo.guidProperty.id;
        xmlContetntIndex = ObjectBoxSoEntityInfo.xmlContetntProperty.id;
        usedAutotestIndex = ObjectBoxSoEntityInfo.usedAutotestProperty.id;
        parentIdIndex = ObjectBoxSoEntityInfo.parentIdProperty.id;
    }


    @Override
    public long put(ObjectBoxSo entity) {
        ToOne<ObjectBoxSo> relationEntityField = entity.parent;
        // The parent must be stored before this node so that getTargetId below returns a real id
        // for the parentId column. The temporary cursor is closed in finally even if putting the
        // parent fails.
        if (relationEntityField != null && relationEntityField.internalRequiresPutTarget()) {
            Cursor relationEntityCursor = getRelationTargetCursor(ObjectBoxSo.class);
            try {
                relationEntityField.internalPutTarget(relationEntityCursor);
            } finally {
                relationEntityCursor.close();
            }
        }

        String guid = entity.getGuid();
        int guidId = guid != null ? guidIndex : 0;
        String xmlContetnt = entity.getXmlContetnt();
        int xmlContetntId = xmlContetnt != null ? xmlContetntIndex : 0;
        String usedAutotest = entity.getUsedAutotest();
        int usedAutotestId = usedAutotest != null ? usedAutotestIndex : 0;
        // Strings use the first three string slots, with id 0 for nulls. parentId and baseObjectID
        // fill two of the long slots. The returned id replaces entity.id before the relation lists
        // are applied, because their links point at this id.
        entity.id = Cursor.collect313311(this.cursor, entity.id, 3, guidId, guid, xmlContetntId, xmlContetnt, usedAutotestId, usedAutotest, 0, null, parentIdIndex, entity.parent.getTargetId(), baseObjectIdIndex, entity.baseObjectID, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Records this cursor's store on the node before its relation lists are processed.
        this.attachBoxStore(entity);
        this.checkApplyToManyToDb(entity.measurements, Measurement.class);
        this.checkApplyToManyToDb(entity.children, ObjectBoxSo.class);
        return entity.id;
    }

    public final void attachBoxStore(ObjectBoxSo object) {
        object.__boxStore = this.boxStoreForEntities;
    }

    public ObjectBoxSoCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
        super(tx, cursorHandle, ObjectBoxSoEntityInfo.INSTANCE, boxStore);
    }

    @Override
    public long getId(ObjectBoxSo entity) {
        return entity.id;
    }


    public static final class Companion implements CursorFactory {
        @Override
        public Cursor createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreNonNull) {
            return new ObjectBoxSoCursor(tx, cursorHandle, boxStoreNonNull);
        }
    }
}
