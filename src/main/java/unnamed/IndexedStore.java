/*
 * A key-value store on two RMS record stores. The constructor reads every index record into the
 * ids table, so afterwards get, put and remove work from that table and touch the index store only
 * to add or delete an entry. put overwrites the data record of a known key; for a new key it adds
 * a data record, then an index record that points at it. Errors are printed, or turned into null
 * in get, so a caller of get cannot tell a missing key from a failed read.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * A pair of record stores keeping byte[] values by key: the data store holds
 * the values, the index store one record per key (key, id of its data record).
 */
public class IndexedStore {
	private RecordStore data = null;
	private RecordStore index = null;
	// key -> int[] { index record id, data record id }
	private Hashtable ids = new Hashtable(16);

	protected IndexedStore(String dataName, String indexName) {
		try {
			data = RecordStore.openRecordStore(dataName, true);
			index = RecordStore.openRecordStore(indexName, true);
			RecordEnumeration en = index.enumerateRecords(null, null, false);
			while (en.hasNextElement()) {
				int id = en.nextRecordId();
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(index.getRecord(id)));
				// Each index record holds the key in modified UTF-8, followed by its data record
				// id as a four-byte int.
				ids.put(in.readUTF(), new int[] { id, in.readInt() });
			}
			en.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized byte[] get(String key) {
		int[] id = (int[]) ids.get(key);
		if (id == null) {
			return null;
		}
		try {
			return data.getRecord(id[1]);
		} catch (Exception e) {
			return null;
		}
	}

	public synchronized void put(String key, byte[] value) {
		int[] id = (int[]) ids.get(key);
		try {
			if (id != null) {
				data.setRecord(id[1], value, 0, value.length);
				return;
			}
			int dataId = data.addRecord(value, 0, value.length);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(key);
			out.writeInt(dataId);
			byte[] entry = bytes.toByteArray();
			ids.put(key, new int[] { index.addRecord(entry, 0, entry.length), dataId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void remove(String key) {
		int[] id = (int[]) ids.remove(key);
		if (id == null) {
			return;
		}
		try {
			index.deleteRecord(id[0]);
			data.deleteRecord(id[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
