/*
 * Wires FastAdapter event hooks to the views of a RecyclerView holder. bindEventHooks asks each
 * hook for its views, and attachEventHook installs a click, long-click or touch listener according
 * to the hook type. When an event fires, the handler finds the FastAdapter stored in the item
 * view's tag, resolves the holder's current position and item, and forwards them to the hook. If
 * any of these is missing, the event is dropped.
 */
package items;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;
import java.util.List;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.R;
import com.mikepenz.fastadapter.listeners.ClickEventHook;
import com.mikepenz.fastadapter.listeners.EventHook;
import com.mikepenz.fastadapter.listeners.LongClickEventHook;
import com.mikepenz.fastadapter.listeners.TouchEventHook;

public abstract class EventHookBinder {
   /**
    * Hook types other than these three get no listener. Each set call replaces that view's
    * previous listener of the same kind.
    */
   public static final void attachEventHook(EventHook eventHook, RecyclerView.ViewHolder viewHolder, View view) {
      if (eventHook instanceof ClickEventHook) {
         // The lambdas capture the holder, not a position, so position and item are looked up when
         // the event happens.
         view.setOnClickListener((v) -> {
            onItemClick(viewHolder, eventHook, v);
         });
      } else if (eventHook instanceof LongClickEventHook) {
         view.setOnLongClickListener((v) -> {
            return onItemLongClick(viewHolder, eventHook, v);
         });
      } else if (eventHook instanceof TouchEventHook) {
         view.setOnTouchListener((v, e) -> {
            return onItemTouch(viewHolder, eventHook, v, e);
         });
      }

   }

   public static final void onItemClick(RecyclerView.ViewHolder viewHolder, EventHook eventHook, View v) {
      // The adapter comes from the item view's tag under fastadapter_item_adapter. A missing tag,
      // or one that is not a FastAdapter, means the click is ignored.
      Object tag = viewHolder.itemView.getTag(R.id.fastadapter_item_adapter);
      FastAdapter taggedAdapter;
      if (tag instanceof FastAdapter) {
         taggedAdapter = (FastAdapter)tag;
      } else {
         taggedAdapter = null;
      }

      FastAdapter fastAdapter = taggedAdapter;
      if (fastAdapter != null) {
         int position = fastAdapter.getHolderAdapterPosition(viewHolder);
         // -1 means the holder currently has no adapter position, so nothing is forwarded.
         if (position == -1) {
            return;
         }

         IItem item = FastAdapter.Companion.getHolderAdapterItem(viewHolder);
         if (item != null) {
            ((ClickEventHook)eventHook).onClick(
               v, position, fastAdapter,
               item
         );
         }
      }

   }

   public static final boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, EventHook eventHook, View v) {
      Object tag = viewHolder.itemView.getTag(R.id.fastadapter_item_adapter);
      FastAdapter taggedAdapter;
      if (tag instanceof FastAdapter) {
         taggedAdapter = (FastAdapter)tag;
      } else {
         taggedAdapter = null;
      }

      FastAdapter fastAdapter = taggedAdapter;
      if (fastAdapter == null) {
         // Returning false leaves the long click unconsumed.
         return false;
      } else {
         int position = fastAdapter.getHolderAdapterPosition(viewHolder);
         if (position == -1) {
            return false;
         }

         IItem item = FastAdapter.Companion.getHolderAdapterItem(viewHolder);
         if (item == null) {
            return false;
         } else {
            // The hook's return value decides whether the long click is consumed.
            return ((LongClickEventHook)eventHook).onLongClick(
               v, position, fastAdapter, item
            );
         }
      }
   }

   public static final boolean onItemTouch(
      RecyclerView.ViewHolder viewHolder,
      EventHook eventHook,
      View v, MotionEvent e
   ) {
      Object tag = viewHolder.itemView.getTag(
         R.id.fastadapter_item_adapter
      );
      FastAdapter taggedAdapter;
      if (tag instanceof FastAdapter) {
         taggedAdapter = (FastAdapter)tag;
      } else {
         taggedAdapter = null;
      }

      FastAdapter fastAdapter = taggedAdapter;
      if (fastAdapter == null) {
         return false;
      } else {
         int position = fastAdapter.getHolderAdapterPosition(viewHolder);
         if (position == -1) {
            return false;
         } else {
            IItem item = FastAdapter.Companion.getHolderAdapterItem(viewHolder);
            if (item == null) {
               return false;
            } else {
               // The touch hook's result is returned as it is. true consumes the touch event.
               return ((TouchEventHook)eventHook).onTouch(v, e, position, fastAdapter, item);
            }
         }
      }
   }

   /**
    * For each hook, attaches a listener to the single view from onBind and to each view from
    * onBindMany. A null result from either call is skipped. The outer loop returns after one pass
    * over the hooks.
    */
   public static final void bindEventHooks(List eventHooks, RecyclerView.ViewHolder viewHolder) {
      Iterator hookIterator = eventHooks.iterator();

      while(true) {
         while(hookIterator.hasNext()) {
            EventHook hook = (EventHook)hookIterator.next();
            View view = hook.onBind(viewHolder);
            if (view != null) {
               attachEventHook(hook, viewHolder, view);
            }

            Iterator viewIterator;
            List views = hook.onBindMany(viewHolder);
            if (views != null) {
               viewIterator = views.iterator();

               while(viewIterator.hasNext()) {
                  View childView = (View)viewIterator.next();
                  attachEventHook(hook, viewHolder, childView);
               }
            }
         }

         return;
      }
   }
}
