/*
 * Shows registered MenuItems in a two-column grid and moves a selection index with four key codes,
 * wrapping at the ends. Each selection change is reported to the SelectionListener before a
 * refresh. Items are hidden when added and are shown only while the menu is active. A held key 35
 * (the pound key) starts and ends the recording of key codes, and a matching sequence shows a
 * build-info alert.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;

public class MenuScreen extends Widget {
   private String initialItem = null;
   private Vector items = null;
   private Vector itemNames = null;
   private SelectionListener selectionListener = null;
   private int selectedIndex = -1;
   private StringBuffer keyBuffer = null;
   /**
    * Static text listing the client version, target device and build revision, shown by the hidden
    * key sequence.
    */
   private static StringBuffer infoText = new StringBuffer();

   static {
      infoText.append("Metroline Application Info:\n");
      infoText.append("Client Version: ");
      infoText.append("1.1.1");
      infoText.append("\n");
      infoText.append("Target Phone: ");
      infoText.append("Sony-Ericsson");
      infoText.append(" ");
      infoText.append("U100i");
      infoText.append("\n");
      infoText.append("Build Revision: ");
      infoText.append("369");
      infoText.append("\n");
   }

   public MenuScreen(String initialItem) {
      this.initialItem = initialItem;
      this.setHorizontalAlignment(Graphics.HCENTER);
   }

   public void addItem(MenuItem item, String itemName) {
      if (this.items == null) {
         this.items = new Vector();
         this.itemNames = new Vector();
      }

      item.setVisible(false);
      this.items.addElement(item);
      this.itemNames.addElement(itemName);
   }

   protected int[] computePreferredSize(Theme theme, int width, int height) {
      // Takes the whole area it is offered.
      return new int[]{width, height};
   }

   protected void paintContents(Graphics g, Theme theme, int width, int height, boolean focused) {
      if (this.selectedIndex == -1) {
         // On the first paint, the selection starts at the item whose name equals initialItem, and
         // the listener is told. This needs the listener to be set and that name to have been
         // added.
         this.selectedIndex = this.itemNames.indexOf(this.initialItem);
         this.selectionListener.onSelect((MenuItem)this.items.elementAt(this.selectedIndex));
      }

      int offsetX = 25;
      int offsetY = 8;

      for (int i = 0; i < this.items.size(); i++) {
         MenuItem item = (MenuItem)this.items.elementAt(i);
         int[] size = item.computePreferredSize(theme, width, height);
         // Even indexes go in the left column and odd ones in the right column, 48 pixels past the
         // item width. The row moves down by the item height plus 9 only after an odd item.
         if (i % 2 == 0) {
            item.paint(g, theme, super.getOwner(), offsetX, offsetY, size[0], size[1], this.selectedIndex == i);
         } else {
            item.paint(
               g, theme, super.getOwner(), offsetX + size[0] + 48, offsetY, size[0], size[1], this.selectedIndex == i
            );
            offsetY += size[1] + 9;
         }
      }
   }

   protected void onActivated() {
      Enumeration itemsEnum = this.items.elements();

      while (itemsEnum.hasMoreElements()) {
         MenuItem item = (MenuItem)itemsEnum.nextElement();
         item.setVisible(true);
      }

      super.onActivated();
   }

   protected void onDeactivated() {
      Enumeration itemsEnum = this.items.elements();

      while (itemsEnum.hasMoreElements()) {
         MenuItem item = (MenuItem)itemsEnum.nextElement();
         item.setVisible(false);
      }

      super.onDeactivated();
   }

   public boolean onKeyRepeated(int keyCode) {
      boolean handled = false;
      if (keyCode == 35) {
         // The first repeat of key 35 starts recording. The next one checks the recorded codes for
         // the fixed sequence, shows the alert on a match, and stops recording either way.
         if (this.keyBuffer == null) {
            this.keyBuffer = new StringBuffer();
         } else {
            if (this.keyBuffer.toString().indexOf("-542-2-242-242") >= 0) {
               AppConfig.uiManager.showAlert(null, null, null, AlertType.INFO, infoText.toString());
            }

            this.keyBuffer = null;
         }
      }

      return handled;
   }

   public boolean onKeyPressed(int keyCode) {
      if (this.keyBuffer != null) {
         // Recording stops once the buffer holds more than 20 characters, so a long run of keys
         // cannot keep growing it.
         if (this.keyBuffer.length() > 20) {
            this.keyBuffer = null;
         } else {
            this.keyBuffer.append(keyCode);
         }
      }

      boolean handled = false;
      if (keyCode == -1) {
         // Key -1 moves back one row (two items). With 6 items, index 0 becomes -2 and wraps to 4,
         // and index 1 becomes -1 and wraps to 5.
         this.selectedIndex -= 2;
         if (this.selectedIndex == -1) {
            this.selectedIndex = this.items.size() - 1;
         } else if (this.selectedIndex == -2) {
            this.selectedIndex = this.items.size() - 2;
         }

         handled = true;
      } else if (keyCode == -6) {
         // Key -6 moves forward one row. With 6 items, index 4 becomes 6 and wraps to 0, and index
         // 5 becomes 7 and wraps to 1.
         this.selectedIndex += 2;
         if (this.selectedIndex == this.items.size()) {
            this.selectedIndex = 0;
         } else if (this.selectedIndex == this.items.size() + 1) {
            this.selectedIndex = 1;
         }

         handled = true;
      } else if (keyCode == -2) {
         // Keys -2 and -5 step back or forward one item, wrapping between the first and last item.
         this.selectedIndex--;
         if (this.selectedIndex < 0) {
            this.selectedIndex = this.items.size() - 1;
         }

         handled = true;
      } else if (keyCode == -5) {
         this.selectedIndex++;
         if (this.selectedIndex > this.items.size() - 1) {
            this.selectedIndex = 0;
         }

         handled = true;
      }

      if (handled) {
         this.selectionListener.onSelect((MenuItem)this.items.elementAt(this.selectedIndex));
         this.refresh();
      }

      return handled;
   }

   public boolean isContainer() {
      return true;
   }

   public Vector getItems() {
      return this.items;
   }

   public void setSelectionListener(SelectionListener selectionListener) {
      this.selectionListener = selectionListener;
   }
}
