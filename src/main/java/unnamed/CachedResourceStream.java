/*
 * Serves a classpath resource as an in-memory stream. The bytes come from the TaskManager cache
 * keyed by blockOffset, so only the first open reads the resource itself.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class CachedResourceStream extends ResourceLocator {
	public CachedResourceStream(String path, int key, int size) {
		super(path, key, size);
	}

	protected InputStream openStream() {
		InputStream is = null;

		try {

			byte[] data = TaskManager.getInstance().fetch(blockOffset);
			if (data == null) {
				data = new byte[size];
				int numRead = 0;

				is = getClass().getResourceAsStream(getPath());

				int i = 0;
				// A single read may return fewer bytes than asked, so this loops until size bytes
				// are filled or read returns -1.
				while (i != size && numRead >= 0) {
					numRead = is.read(data, i, size - i);
					i += numRead;
				}
				TaskManager.getInstance().store(data, blockOffset);
				is.close();
			}
			is = new ByteArrayInputStream(data);
		} catch (Exception e) {
			// Any failure, including a missing resource, is printed and gives null.
			e.printStackTrace();
			is = null;
		}

		return is;
	}
}
