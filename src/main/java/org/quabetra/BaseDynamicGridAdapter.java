package org.quabetra;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter of the drag-and-drop grid: keeps its own copy of the items, which a drag reorders.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {
   private Context context;
   private ArrayList<Object> items = new ArrayList<Object>();

   /**
    * Copies the list, so reordering never changes the caller's list.
    */
   public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
      this.context = context;
      this.items.addAll(items);
   }

   public Context getContext() {
      return context;
   }

   public int getCount() {
      return items.size();
   }

   public Object getItem(int position) {
      return items.get(position);
   }

   public long getItemId(int position) {
      return position;
   }

   /** The items in the order the grid shows them. */
   public List<Object> getItems() {
      // This is the live internal list, not a copy; changes here skip notifyDataSetChanged.
      return items;
   }

   /** Moves the item at originalPosition to newPosition; the items between shift by one. */
   public void reorderItems(int originalPosition, int newPosition) {
      // The item is removed first, then inserted at newPosition in the shorter list; moving 0 to 2
      // turns [A,B,C,D] into [B,C,A,D].
      items.add(newPosition, items.remove(originalPosition));
      notifyDataSetChanged();
   }
}
