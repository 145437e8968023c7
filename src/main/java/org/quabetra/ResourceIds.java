/*
 * Groups the grid view's integer resource identifiers into nested holder classes, each field set
 * once when its class initializes.
 */
package org.quabetra;

/**
 * Resource identifiers used by the grid view.
 */
public final class ResourceIds {
   public final static class OverlapIds {
      public final static int dgv_overlap_if_switch_straight_line;

      static {
         // A static-block assignment keeps this from being a compile-time constant, so callers
         // read it at runtime instead of inlining it.
         dgv_overlap_if_switch_straight_line = 2131296374;
      }
   }

   public final static class WobbleIds {
      public final static int dgv_wobble_tag;

      static {
         dgv_wobble_tag = 2131689476;
      }
   }
}
