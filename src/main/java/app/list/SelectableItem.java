/*
 * Holds the shared state of a FastAdapter list item: identifier, tag, factory, and enabled,
 * selectable and selected flags. Equality rests on runtime class and identifier. bindView copies
 * the selected flag onto the row view, and the other view callbacks only reject null holders.
 */
package app.list;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.IItemVHFactory;

public abstract class SelectableItem implements IItem {

    /**
     * Stays RecyclerView.NO_ID until setIdentifier is called. equals and hashCode depend on this
     * value.
     */
    public long itemId = RecyclerView.NO_ID;
    public Object tag;
    public boolean enabled = true;
    /**
     * Backs isSelectable and setSelectable; it starts true, so items can be selected until this is
     * turned off.
     */
    public boolean removable = true;
    /**
     * Returned by getFactory; it stays null unless assigned, since no method here sets it.
     */
    public IItemVHFactory adapter;
    public boolean selected;

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelectable() {
        return removable;
    }

    @Override
    public void setSelectable(boolean selectable) {
        this.removable = selectable;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public IItemVHFactory getFactory() {
        return adapter;
    }

    @Override
    public long getIdentifier() {
        return itemId;
    }

    @Override
    public void setIdentifier(long itemId) {
        this.itemId = itemId;
    }

    @Override
    public void attachToWindow(RecyclerView.ViewHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
    }

    @Override
    public void detachFromWindow(RecyclerView.ViewHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void unbindView(RecyclerView.ViewHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
    }

    @Override
    public boolean failedToRecycle(RecyclerView.ViewHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        return false;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, List payloads) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(payloads, "payloads");
        // Marking the row view selected lets state-list drawables show the selection on each
        // rebind.
        holder.itemView.setSelected(isSelected());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Objects of different runtime classes never match, even with the same identifier; two
        // items of one class that both still hold NO_ID compare equal.
        if (other != null && Intrinsics.areEqual(getClass(), other.getClass())) {
            SelectableItem otherSelectable = other instanceof SelectableItem ? (SelectableItem) other : null;
            if (otherSelectable != null && getIdentifier() == otherSelectable.getIdentifier()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(int id) {
        // The int is widened to long, so equals(5) holds for identifier 5L.
        return (long) id == getIdentifier();
    }

    @Override
    public int hashCode() {
        // Hashes only the identifier, matching equals; if the identifier changes after the item is
        // put in a hash set or map, lookups there no longer find it.
        return Long.hashCode(getIdentifier());
    }
}
