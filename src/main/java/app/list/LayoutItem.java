/*
 * Turns a layout resource into a RecyclerView view holder for FastAdapter:
 * getViewHolder(ViewGroup) inflates getLayoutRes() with the parent's context and passes the view
 * to the subclass's getViewHolder(View).
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import com.mikepenz.fastadapter.IItemVHFactory;

public abstract class LayoutItem<VH extends RecyclerView.ViewHolder> extends SelectableItem implements IItemVHFactory {

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Context context = parent.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "parent.context");
        return getViewHolder(createView(context, parent));
    }

    public abstract int getLayoutRes();

    public abstract RecyclerView.ViewHolder getViewHolder(View view);

    public View createView(Context ctx, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        // attachToRoot is false because the parent only supplies layout params and RecyclerView
        // attaches the view itself; the Intrinsics checks throw at once on a null argument or
        // result.
        View view = LayoutInflater.from(ctx).inflate(getLayoutRes(), parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "from(ctx).inflate(layoutRes, parent, false)");
        return view;
    }
}
