package items;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;
import java.util.List;

import ua.g_2;
import ua.k_2;

import xa.h_2;

public abstract class EventHookBinder {
   /**
    * A hook of none of the three kinds attaches nothing. Each kind replaces any listener of that
    * kind already set on the view.
    */
   public static final void attachEventHook(xa.b_2 eventHook, RecyclerView.ViewHolder viewHolder, View view) {
      if (eventHook instanceof xa.a_2) {
         view.setOnClickListener((v) -> {
            onItemClick(viewHolder, eventHook, v);
         });
      } else if (eventHook instanceof xa.c_2) {
         view.setOnLongClickListener((v) -> {
            return onItemLongClick(viewHolder, eventHook, v);
         });
      } else if (eventHook instanceof h_2) {
         view.setOnTouchListener((v, e) -> {
            return onItemTouch(viewHolder, eventHook, v, e);
         });
      }

   }

   public static final void onItemClick(RecyclerView.ViewHolder viewHolder, xa.b_2 eventHook, View v) {
      // The adapter comes from the item view's tag; if the tag is missing or of another type, the
      // click is ignored.
      Object tag = viewHolder.itemView.getTag(k_2.fastadapter_item_adapter);
      ua.b_2 taggedAdapter;
      if (tag instanceof ua.b_2) {
         taggedAdapter = (ua.b_2)tag;
      } else {
         taggedAdapter = null;
      }

      ua.b_2 fastAdapter = taggedAdapter;
      if (fastAdapter != null) {
         int position = fastAdapter.L(viewHolder);
         // A position of -1 is skipped without calling the hook.
         if (position == -1) {
            return;
         }

         g_2 item = ua.b_2.v.e(viewHolder);
         if (item != null) {
            ((xa.a_2)eventHook).c(
               v, position, fastAdapter,
               item
         );
         }
      }

   }

   /**
    * Returns false whenever the hook is not called, so the long click counts as not consumed.
    */
   public static final boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, xa.b_2 eventHook, View v) {
      Object tag = viewHolder.itemView.getTag(k_2.fastadapter_item_adapter);
      ua.b_2 taggedAdapter;
      if (tag instanceof ua.b_2) {
         taggedAdapter = (ua.b_2)tag;
      } else {
         taggedAdapter = null;
      }

      ua.b_2 fastAdapter = taggedAdapter;
      if (fastAdapter == null) {
         return false;
      } else {
         int position = fastAdapter.L(viewHolder);
         if (position == -1) {
            return false;
         }

         g_2 item = ua.b_2.v.e(viewHolder);
         if (item == null) {
            return false;
         } else {
            return ((xa.c_2)eventHook).c(
               v, position, fastAdapter, item
            );
         }
      }
   }

   /**
    * Uses the same lookup as a click; returning false leaves the touch unconsumed so the view
    * handles it as usual.
    */
   public static final boolean onItemTouch(
      RecyclerView.ViewHolder viewHolder,
      xa.b_2 eventHook,
      View v, MotionEvent e
   ) {
      Object tag = viewHolder.itemView.getTag(
         k_2.fastadapter_item_adapter
      );
      ua.b_2 taggedAdapter;
      if (tag instanceof ua.b_2) {
         taggedAdapter = (ua.b_2)tag;
      } else {
         taggedAdapter = null;
      }

      ua.b_2 fastAdapter = taggedAdapter;
      if (fastAdapter == null) {
         return false;
      } else {
         int position = fastAdapter.L(viewHolder);
         if (position == -1) {
            return false;
         } else {
            g_2 item = ua.b_2.v.e(viewHolder);
            if (item == null) {
               return false;
            } else {
               return ((h_2)eventHook).c(v, e, position, fastAdapter, item);
            }
         }
      }
   }

   /**
    * A hook may supply one view, a list of views, or both; each of them gets a listener. A view
    * given twice is bound again, which replaces its earlier listener of that kind.
    */
   public static final void bindEventHooks(List eventHooks, RecyclerView.ViewHolder viewHolder) {
      Iterator hookIterator = eventHooks.iterator();

      // The outer loop runs only once and returns when the hooks are used up.
      while(true) {
         while(hookIterator.hasNext()) {
            xa.b_2 hook = (xa.b_2)hookIterator.next();
            View view = hook.a(viewHolder);
            if (view != null) {
               attachEventHook(hook, viewHolder, view);
            }

            Iterator viewIterator;
            List views = hook.b(viewHolder);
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
