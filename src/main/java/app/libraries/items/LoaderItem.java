/*
 * A list row with no data: it provides a view type and a layout resource, and its view holder only
 * checks the inflated view for null and keeps it.
 */
package app.libraries.items;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.list.LayoutItem;

import appresources.ItemTypes;
import appresources.LayoutIds;

import kotlin.jvm.internal.Intrinsics;

public final class LoaderItem extends LayoutItem<LoaderItem.LoaderViewHolder> {
   @Override
   public int getType() {
      return ItemTypes.loader_item_id;
   }

   @Override
   public int getLayoutRes() {
      return LayoutIds.listloader_opensource;
   }


   @Override
   public LoaderViewHolder getViewHolder(View view) {
      Intrinsics.checkNotNullParameter(view, "");
      return new LoaderViewHolder(view);
   }

   public static final class LoaderViewHolder extends RecyclerView.ViewHolder {
      public LoaderViewHolder(View headerView) {
         super(headerView);
         Intrinsics.checkNotNullParameter(headerView, "headerView");
      }
   }
}
