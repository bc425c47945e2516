/*
 * Opens the resource's input stream, either through a file connection or from the application's
 * bundled resources, and returns null when an IOException occurs.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class StreamResource extends ResourceLocator {
   public StreamResource(String name, int startOffset, int length) {
      super(name, startOffset, length);
   }

   protected InputStream openStream() {
      InputStream is = null;

      try {
         if (this.path.startsWith("file://")) {
            FileConnection fc = (FileConnection)Connector.open(this.getPath(), 1);
            is = fc.openInputStream();
            fc.close();
         } else {
            is = this.getClass().getResourceAsStream(this.getPath());
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      return is;
   }
}
