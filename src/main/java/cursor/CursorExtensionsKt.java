/*
 * Looks up the item at an index through the cursor iterator and throws IndexOutOfBoundsException
 * rather than returning null when none comes back.
 */
package cursor;

import com.raizlabs.android.dbflow.list.IFlowCursorIterator;

public abstract class CursorExtensionsKt {
    public static final Object requireItemAt(IFlowCursorIterator $receiver, int index) {
        Object obj = $receiver.getItem(index);
        if (obj == null) {
            throw new IndexOutOfBoundsException("Could not find item at index " + index + " from the cursor.");
        }
        return obj;
    }
}
