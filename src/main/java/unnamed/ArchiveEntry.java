package unnamed;

/** A tile found in the bundled archive. */
public class ArchiveEntry {
	private final byte[] data;

	public ArchiveEntry(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
