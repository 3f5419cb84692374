package app.list;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import adapter.ItemAdapter;
import adapter.ListItem;

/**
 * List item state shared by rows: an id, enabled and removable flags, the owning adapter and the
 * selection state.
 */
public abstract class SelectableItem implements ListItem {

    /**
     * Stays RecyclerView.NO_ID until setItemId is called. equals and hashCode depend on this
     * value.
     */
    public long itemId = RecyclerView.NO_ID;
    public boolean enabled = true;
    public boolean removable = true;
    public ItemAdapter adapter;
    public boolean selected;

    public boolean isSelected() {
        return selected;
    }

    @Override
    public ItemAdapter getAdapter() {
        return adapter;
    }

    @Override
    public long getItemId() {
        return itemId;
    }

    @Override
    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Returning false leaves the view out of recycling when the list could not recycle it.
        return false;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, List payloads) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(payloads, "payloads");
        // Payloads are not inspected. Every bind reapplies the selection state to the row view.
        holder.itemView.setSelected(isSelected());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Equality needs the same concrete class and the same item id. Two items of one subclass
        // both holding id 7 are equal, and so are two that both still hold NO_ID.
        if (other != null && Intrinsics.areEqual(getClass(), other.getClass())) {
            SelectableItem otherSelectable = other instanceof SelectableItem ? (SelectableItem) other : null;
            if (otherSelectable != null && getItemId() == otherSelectable.getItemId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash uses only the item id, which keeps it consistent with equals.
        return Long.hashCode(getItemId());
    }
}
