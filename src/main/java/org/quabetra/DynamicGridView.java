package org.quabetra;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Drag-and-drop grid: in edit mode a touch-drag moves the item under the finger to the cell under the finger
 * (once the finger is inside that cell by the overlap dimen); taps are ignored in edit mode. Cells in edit mode
 * are tilted (the wobble) and marked with the wobble tag.
 */
public class DynamicGridView extends GridView {
   private boolean editMode;
   private int dragPosition = INVALID_POSITION;
   private int overlap;
   private OnItemClickListener clickListener;

   public DynamicGridView(Context context) {
      super(context);
      overlap = getResources().getDimensionPixelSize(ResourceIds.OverlapIds.dgv_overlap_if_switch_straight_line);
      // The super listener wraps the client's one, which the override below only stores, so taps
      // in edit mode never reach it.
      super.setOnItemClickListener(new OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!editMode && clickListener != null) clickListener.onItemClick(parent, view, position, id);
         }
      });
   }

   @Override
   public void setOnItemClickListener(OnItemClickListener listener) {
      clickListener = listener;
   }

   /** Starts edit mode; the item at position is the one dragged by the current touch. */
   public void startEditMode(int position) {
      editMode = true;
      dragPosition = position;
      // Relayout makes layoutChildren apply or clear the tilt.
      requestLayout();
   }

   public boolean isEditMode() {
      return editMode;
   }

   /** Stops edit mode. */
   public void stopEditMode() {
      editMode = false;
      dragPosition = INVALID_POSITION;
      requestLayout();
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if (!editMode) return super.onTouchEvent(event);
      int x = (int) event.getX(), y = (int) event.getY();
      switch (event.getActionMasked()) {
         case MotionEvent.ACTION_DOWN:
            // The drag starts from the item under the finger here, replacing the position given to
            // startEditMode.
            dragPosition = pointToPosition(x, y);
            break;
         case MotionEvent.ACTION_MOVE:
            int target = pointToPosition(x, y);
            View cell = target == INVALID_POSITION ? null : getChildAt(target - getFirstVisiblePosition());
            // A move only happens once the finger is at least overlap px inside the target on
            // every side. For a cell spanning 0..100 with overlap 10, x must be within 10..90,
            // which stops items flipping back and forth at borders.
            if (dragPosition != INVALID_POSITION && cell != null && target != dragPosition
                  && x >= cell.getLeft() + overlap && x <= cell.getRight() - overlap
                  && y >= cell.getTop() + overlap && y <= cell.getBottom() - overlap) {
               ((BaseDynamicGridAdapter) getAdapter()).reorderItems(dragPosition, target);
               // The dragged item now sits at target, so the drag follows it.
               dragPosition = target;
            }
            break;
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
            dragPosition = INVALID_POSITION;
            break;
      }
      // Consumes every event in edit mode, so the grid neither scrolls nor clicks.
      return true;
   }

   @Override
   protected void layoutChildren() {
      super.layoutChildren();
      for (int i = 0; i < getChildCount(); i++) {
         View child = getChildAt(i);
         // The tilt alternates by adapter position, not child index, so each item keeps its tilt
         // while scrolling.
         child.setRotation(editMode ? ((getFirstVisiblePosition() + i) % 2 == 0 ? -2f : 2f) : 0f);
         child.setTag(ResourceIds.WobbleIds.dgv_wobble_tag, editMode);
      }
   }
}
