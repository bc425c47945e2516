/*
 * Loads map style layers from a packed resource and finds them by code. loadModeDataFile chooses
 * /d.bin or /n.bin from the configured style mode, or from the current period when the mode is 0,
 * and reloads the shared style book only when the chosen file differs from the one last loaded.
 * loadStyles checks a STYLE signature in a 24-byte header, then reads MapLayer records one after
 * another until the body length given in the header is used up.
 */
package unnamed;

import com.MainMidlet;

import java.util.Hashtable;
import java.util.Vector;

public class StyleBook {
   /**
    * Resource last loaded, shared by all instances; it keeps the same file from being reloaded.
    */
   private static String currentFile = null;
   private Vector entries;
   private ResourceStore store = null;

   public ResourceStore getStore() {
      return this.store;
   }

   public static void loadModeDataFile() {
      try {
         String fileName = null;
         // Mode 1 wants /d.bin, mode 2 wants /n.bin, and mode 0 picks one by period; if the wanted
         // file is already current, fileName stays null and nothing is reloaded.
         if(AppConfig.mapStyleMode == 1 && !"/d.bin".equals(currentFile)) {
            currentFile = fileName = "/d.bin";
         } else if(AppConfig.mapStyleMode == 2 && !"/n.bin".equals(currentFile)) {
            currentFile = fileName = "/n.bin";
         } else if(AppConfig.mapStyleMode == 0) {
            int period = AppConfig.getDayPeriod();
            if(period == 1 && !"/d.bin".equals(currentFile)) {
               currentFile = fileName = "/d.bin";
            } else if(period == 2 && !"/n.bin".equals(currentFile)) {
               currentFile = fileName = "/n.bin";
            }
         }

         if(fileName != null) {
            // An existing book is cleared and refilled in place rather than replaced.
            if(AppConfig.currentStyleBook != null) {
               AppConfig.currentStyleBook.clearEntries();
               AppConfig.currentStyleBook.loadStyles(fileName, null);
            } else {
               AppConfig.currentStyleBook = new StyleBook(fileName, "/");
            }
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public StyleBook(String fileName, String basePath) {
      this.entries = new Vector();
      this.store = new ResourceStore(basePath);
      this.loadStyles(fileName, null);
      // Recorded even when loadStyles returned false.
      currentFile = fileName;
   }

   public boolean loadStyles(String fileName, Hashtable overrides) {
      try {
         CharBuffer header = new CharBuffer();
         byte[] data = MainMidlet.readResource(fileName);
         byte[] headerBytes = new byte[24];
         System.arraycopy(data, 0, headerBytes, 0, headerBytes.length);
         byte offset = 24;

         // Bytes 0 to 15 hold eight little-endian 16-bit characters, followed by an int for the
         // body length at 16 and another int at 20; only the first five characters are compared.
         for(int i = 0; i < 8; ++i) {
            header.chars[i] = (char)TileBytes.readShortLE(headerBytes, i * 2);
         }

         header.length = TileBytes.readInt(headerBytes, 16);
         header.position = TileBytes.readInt(headerBytes, 20);
         if('S' == header.chars[0] && 'T' == header.chars[1] && 'Y' == header.chars[2] && 'L' == header.chars[3] && 'E' == header.chars[4]) {
            byte[] body = new byte[header.length];
            System.arraycopy(data, offset, body, 0, body.length);
            offset = 0;
            // Entries are cleared only after the signature matches, so a file with a wrong
            // signature leaves the previous layers in place.
            this.clearEntries();

            int consumed;
            // start is the offset of the next record in the body; for a length of 100, a first
            // record using 40 bytes gives start 40 and 60 remaining. The loop ends only when
            // remaining reaches exactly zero.
            for(int remaining = header.length; remaining != 0; offset += consumed) {
               int length = remaining;
               Object unused = null;
               int start = header.length - remaining;
               MapLayer layer = new MapLayer(this);
               consumed = layer.read(body, start, length);
               this.entries.addElement(layer);
               remaining -= consumed;
            }

            return true;
         } else {
            return false;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Linear search returning the first layer whose header code matches, or null.
    */
   public MapLayer getLayer(int id) {
      for(int i = 0; i < this.entries.size(); ++i) {
         MapLayer layer = (MapLayer)this.entries.elementAt(i);
         if(id == layer.header.code) {
            return layer;
         }
      }

      return null;
   }

   public void clearEntries() {
      this.entries.removeAllElements();
   }
}
