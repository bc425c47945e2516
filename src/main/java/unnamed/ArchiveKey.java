package unnamed;

/** The key of a bundled tile: its packed tile key, named in the /dt archive by its decimal value. */
public class ArchiveKey {
	private final long pos;

	public ArchiveKey(long pos) {
		this.pos = pos;
	}

	public String getName() {
		return "/" + String.valueOf(pos);
	}
}
