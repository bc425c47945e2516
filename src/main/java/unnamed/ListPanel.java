/*
 * Stacks child widgets vertically with a margin above and below and a gap after each child,
 * letting a left-aligned text block continue on the last line of the previous left-aligned text
 * block when room remains. computePreferredSize and paintContents walk the children in the same
 * order with the same joining rule, so the measured height matches what is painted. Adding a child
 * resets the stored bounds so a layout host relays out, and activating or deactivating the panel
 * shows or hides every child.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ListPanel extends Widget {
   private Vector children;
   private boolean shown = false;
   /**
    * Pixels of padding above the first child and below the last, and the x offset at which every
    * child is drawn.
    */
   private int margin = 5;
   /**
    * Vertical gap added after each child, the last one included.
    */
   private int spacing = 2;

   public void onHide() {
      this.shown = false;
   }

   public void onShow() {
      this.shown = true;
   }

   protected int[] computePreferredSize(Theme theme, int maxWidth, int maxHeight) {
      int totalHeight = 0;
      Widget previous = null;
      if(this.children != null) {
         totalHeight = 0 + this.margin;

         for(Enumeration items = this.children.elements(); items.hasMoreElements(); ) {
            Widget child = (Widget)items.nextElement();
            if(child instanceof TextBlock && previous != null && previous instanceof TextBlock && child.getHorizontalAlignment() == Graphics.LEFT && previous.getHorizontalAlignment() == Graphics.LEFT) {
               int charWidth = ((TextBlock)child).resolveFont(AppController.getTheme()).charWidth('O');
               if(maxWidth - ((TextBlock)previous).getLastLineWidth() > charWidth) {
                  totalHeight -= this.spacing + ((TextBlock)previous).resolveFont(AppController.getTheme()).getHeight();
                  ((TextBlock)child).setIndent(((TextBlock)previous).getLastLineWidth());
               }
            }

            totalHeight += child.getPreferredComponentSize(theme, maxWidth, maxHeight)[1] + this.spacing;
            previous = child;
         }
      }

      // An empty panel still measures 5 tall; two unjoined children 10 and 12 tall give 5 + 12 +
      // 14 + 5 = 36.
      totalHeight += this.margin;
      return new int[]{maxWidth, totalHeight};
   }

   protected void paintContents(Graphics g, Theme theme, int width, int height, boolean pressed) {
      int top = 0;
      Widget previous = null;
      if(this.children != null) {
         top += this.margin;

         for(Enumeration items = this.children.elements(); items.hasMoreElements(); ) {
            Widget child = (Widget)items.nextElement();
            int[] size = child.getPreferredComponentSize(theme, width, height);
            if(child instanceof TextBlock && previous != null && previous instanceof TextBlock && child.getHorizontalAlignment() == Graphics.LEFT && previous.getHorizontalAlignment() == Graphics.LEFT) {
               int charWidth = ((TextBlock)child).resolveFont(AppController.getTheme()).charWidth('O');
               if(width - ((TextBlock)previous).getLastLineWidth() > charWidth) {
                  // Same joining rule as in computePreferredSize, so the painted position matches
                  // the measured height.
                  top -= this.spacing + ((TextBlock)previous).resolveFont(AppController.getTheme()).getHeight();
                  ((TextBlock)child).setIndent(((TextBlock)previous).getLastLineWidth());
               }
            }

            // Widget.paint returns early for invisible widgets, so each child is made visible
            // before it is drawn.
            child.setVisible(true);
            // Each child is drawn at x equal to the margin but is given the full panel width as
            // its box.
            child.paint(g, theme, AppController.getWidgetHost(), this.margin, top, width, size[1], pressed);
            top += size[1] + this.spacing;
            previous = child;
         }
      }

   }

   public void addChild(Widget child) {
      if(this.children == null) {
         this.children = new Vector();
      }

      this.children.addElement(child);

      // Zeroing the stored bounds makes a later refresh repaint the whole owner until the panel is
      // painted again.
      this.resetBounds();
   }

   /**
    * Children are shown before the base hook runs; onDeactivated hides them the same way.
    */
   protected void onActivated() {
      if(this.children != null) {
         Enumeration items = this.children.elements();

         while(items.hasMoreElements()) {
            ((Widget)items.nextElement()).setVisible(true);
         }
      }

      super.onActivated();
   }

   protected void onDeactivated() {
      if(this.children != null) {
         Enumeration items = this.children.elements();

         while(items.hasMoreElements()) {
            ((Widget)items.nextElement()).setVisible(false);
         }
      }

      super.onDeactivated();
   }

   public boolean isContainer() {
      return true;
   }
}
