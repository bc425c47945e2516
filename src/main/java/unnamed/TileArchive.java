package unnamed;

import com.MainMidlet;

/**
 * The tiles bundled with the program, kept in the /dt archive under their decimal
 * tile key. TileCache asks it for a tile before asking the server, until a newer map
 * package has been downloaded.
 */
public class TileArchive {
	private static TileArchive instance = null;

	private TileArchive() {
	}

	public static synchronized TileArchive getInstance() {
		if (instance == null) {
			instance = new TileArchive();
		}
		return instance;
	}

	public ArchiveEntry find(ArchiveKey key) {
		byte[] data = MainMidlet.readResource(key.getName());
		if (data == null || data.length == 0) {
			return null;
		}
		return new ArchiveEntry(data);
	}
}
