package unnamed;

import java.io.IOException;
import java.io.InputStream;

import com.MainMidlet;

/** One MP3 stream of clips played one after the other, read from the /dt archive; it ends early when the player stops. */
class Mp3Queue extends InputStream {
	private final AudioPlayer player;
	private final String[] paths;
	private final int count;
	private int next = 0;
	private InputStream current = null;

	Mp3Queue(AudioPlayer player, String[] paths, int count) {
		this.player = player;
		this.paths = paths;
		this.count = count;
	}

	/** The clip being read, opening the next one when it is done; null at the end. */
	private InputStream clip() throws IOException {
		while (current == null) {
			if (next >= count || !player.running) {
				return null;
			}
			current = MainMidlet.openResource(paths[next++]);
		}
		return current;
	}

	public int read() throws IOException {
		for (InputStream in; (in = clip()) != null;) {
			int c = in.read();
			if (c >= 0) {
				return c;
			}
			current = null;
		}
		return -1;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		for (InputStream in; (in = clip()) != null;) {
			int n = in.read(b, off, len);
			if (n > 0) {
				return n;
			}
			current = null;
		}
		return -1;
	}

	public void close() {
		current = null;
		next = count;
	}
}
