package cursor;

import db.ItemCursor;

public abstract class CursorExtensionsKt {
    /**
     * Turns a null item into an IndexOutOfBoundsException naming the index.
     */
    public static final Object requireItemAt(ItemCursor $receiver, int index) {
        Object obj = $receiver.getItem(index);
        if (obj == null) {
            throw new IndexOutOfBoundsException("Could not find item at index " + index + " from the cursor.");
        }
        return obj;
    }
}
