// Writer of the /dt resource archive that unnamed.ResourceReader reads (MainMidlet.readResource):
// a 40-byte big-endian header (bucket count @8, index offset @16, entry count @20, data offset @32,
// block size @36), a hash table of 32-byte entries (-, -, hash, check, offset, length, -, overflow)
// with the overflow chains after it, then the data. A name is found by its polyHash and elfHash
// (lower case, without the leading '/'), so an archive can be extended without knowing the names
// already in it.
// Add or replace files: java -cp target/test-classes standin.DtArchive src/main/resources/dt /name=file ...
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DtArchive {
	/** entries by (hash, check) */
	private final Map<Long, byte[]> entries = new LinkedHashMap<>();

	/** The entries of an existing archive file, or none when it does not exist. */
	public static DtArchive read(File file) throws IOException {
		DtArchive a = new DtArchive();
		if (!file.isFile()) {
			return a;
		}
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
		int buckets = b.getInt(8), index = b.getInt(16), data = b.getInt(32);
		for (int i = 0; i < buckets; i++) {
			int e = index + i * 32;
			a.take(b, e, data);
			int overflow = b.getInt(e + 28);
			for (int k = 0; k < (overflow & 0xff); k++) {
				a.take(b, index + (overflow >>> 8) + k * 32, data);
			}
		}
		return a;
	}

	private void take(ByteBuffer b, int e, int data) {
		int length = b.getInt(e + 20);
		if (length > 0 || b.getInt(e + 8) != 0) {
			byte[] d = new byte[length];
			System.arraycopy(b.array(), data + b.getInt(e + 16), d, 0, length);
			entries.put(key(b.getInt(e + 8), b.getInt(e + 12)), d);
		}
	}

	private static long key(int hash, int check) {
		return (long) hash << 32 | (check & 0xffffffffL);
	}

	static String name(String n) {
		n = n.toLowerCase();
		return n.startsWith("/") || n.startsWith("\\") ? n.substring(1) : n;
	}

	static int polyHash(String s) {
		long h = 0;
		for (int i = 0; i < s.length(); i++) {
			h = h * 131 + s.charAt(i);
		}
		return (int) (h & 0x7fffffffL);
	}

	static int elfHash(String s) {
		long r = 0, y;
		for (int i = 0; i < s.length(); i++) {
			r = (r << 4) + s.charAt(i);
			if ((y = r & ~0xfffffffL) != 0) {
				r = (r ^ (y >> 24)) & ~y;
			}
		}
		return (int) (r & 0x7fffffffL);
	}

	/** Adds or replaces the file name (e.g. "/d.bin"). */
	public DtArchive put(String name, byte[] data) {
		String n = name(name);
		entries.put(key(polyHash(n), elfHash(n)), data);
		return this;
	}

	public byte[] toBytes() throws IOException {
		// the same files give the same bytes, whatever order they were added in
		Map<Long, byte[]> sorted = new java.util.TreeMap<>(entries);
		entries.clear();
		entries.putAll(sorted);
		int buckets = Math.max(1, entries.size());
		List<List<Long>> table = new ArrayList<>();
		for (int i = 0; i < buckets; i++) {
			table.add(new ArrayList<>());
		}
		for (Long k : entries.keySet()) {
			table.get((int) ((k >>> 32) % buckets)).add(k);
		}
		ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
		Map<Long, Integer> offsets = new LinkedHashMap<>();
		for (Map.Entry<Long, byte[]> e : entries.entrySet()) {
			offsets.put(e.getKey(), dataOut.size());
			dataOut.write(e.getValue());
		}
		ByteArrayOutputStream indexBytes = new ByteArrayOutputStream();
		DataOutputStream index = new DataOutputStream(indexBytes);
		ByteArrayOutputStream chainBytes = new ByteArrayOutputStream();
		DataOutputStream chains = new DataOutputStream(chainBytes);
		for (List<Long> bucket : table) {
			int overflow = 0;
			if (bucket.size() > 1) {
				overflow = (buckets * 32 + chainBytes.size()) << 8 | (bucket.size() - 1);
				for (int i = 1; i < bucket.size(); i++) {
					entry(chains, bucket.get(i), offsets, 0);
				}
			}
			entry(index, bucket.isEmpty() ? null : bucket.get(0), offsets, overflow);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		int indexOffset = 40, dataOffset = indexOffset + indexBytes.size() + chainBytes.size();
		o.write(new byte[] { 'J', 'G', 'D', 'T', 0, 0, 0, 1 });
		o.writeInt(buckets);
		o.writeInt(0);
		o.writeInt(indexOffset);
		o.writeInt(entries.size());
		o.writeInt(0);
		o.writeInt(0);
		o.writeInt(dataOffset);
		o.writeInt(dataOut.size());
		o.write(indexBytes.toByteArray());
		o.write(chainBytes.toByteArray());
		o.write(dataOut.toByteArray());
		return out.toByteArray();
	}

	private void entry(DataOutputStream o, Long k, Map<Long, Integer> offsets, int overflow) throws IOException {
		o.writeInt(0);
		o.writeInt(0);
		o.writeInt(k == null ? 0 : (int) (k >>> 32));
		o.writeInt(k == null ? 0 : (int) (long) k);
		o.writeInt(k == null ? 0 : offsets.get(k));
		o.writeInt(k == null ? 0 : entries.get(k).length);
		o.writeInt(0);
		o.writeInt(overflow);
	}

	public void write(File file) throws IOException {
		Files.write(file.toPath(), toBytes());
	}

	public static void main(String[] args) throws IOException {
		File file = new File(args[0]);
		DtArchive a = read(file);
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			a.put(args[i].substring(0, eq), Files.readAllBytes(Paths.get(args[i].substring(eq + 1))));
		}
		a.write(file);
		System.out.println(file + ": " + a.entries.size() + " files");
	}
}
