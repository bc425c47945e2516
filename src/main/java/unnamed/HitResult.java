/*
 * Walks the label records in a Renderer's tiles that match groupCode and fall in the sub-code
 * range lowCode..highCode. first() finds the first tile with matches, and next() steps through
 * 4-byte records and moves on to later tiles. readLabel() decodes the record at the cursor into a
 * LabelInfo. The cursor, the decoded tile bytes and the coordinate origin all live in the shared
 * TileReadState that these methods update.
 */
package unnamed;

public class HitResult {
	Renderer renderer = null;
	short groupCode = 0;
	int lowCode = 0;
	int highCode = 0;
	TileReadState state;
	int tileShift = 0;

	HitResult() {
		this.state = new TileReadState();
	}

	/**
	 * Also drops the read state, so no walk can run on this object afterwards.
	 */
	public void release() {
		if (renderer != null) {
			renderer.clear();
			renderer.dispose();
			renderer = null;
		}
		if (state != null) {
			state = null;
		}
	}

	/** Ends a walk started with first(). */
	public void end() {
		state.finish();
	}

	public boolean isExhausted() {
		return state.bytes == null;
	}

	/**
	 * Unpacks the tile if flag 2 is set, then finds the run of records for groupCode whose
	 * sub-codes lie in range. It leaves the run's start in state.offset and its length in
	 * state.count, where a count of 0 means no match.
	 */
	void decodeTile(TileEntry ct) {
		// flag 2 marks tile data that still has to be unpacked
		if (ct.data != null && (ct.state & 2) != 0) {
			ct.state &= ~2;
			byte[] rr = TileBytes.unpackBlock(ct.data, 0, ct.size, tileShift);

			int decompSize = rr.length;
			ct.data = rr;
			// Keeps the cache's byte total in step with the unpacked size.
			renderer.cache.usedBytes += decompSize - ct.size;
			ct.size = decompSize;
		}

		int bc = 0;
		if (null == ct.data || ct.data.length == 0) {
			state.count = 0;
			state.pos = 0;
			return;
		}
		// Tile layout: bytes nc and pc, then nc group codes, nc start/count pairs, pc label chars,
		// a label-data offset, and 4-byte records. For example, nc=2 and pc=3 put the pairs at 6,
		// the label table at 14, the offset at 20 and the records at 22.
		int distanceTableOffset = bc;
		int nc = ct.data[distanceTableOffset] & 0xff;
		int pc = ct.data[distanceTableOffset + 1] & 0xff;
		bc += 2;

		int groupTableOffset = bc;
		int nameTableOffset = groupTableOffset + nc * 2;

		int ci;
		for (ci = 0; ci < nc; ci++) {
			if (TileBytes.readShortLE(ct.data, groupTableOffset + ci * 2) == groupCode) {
				break;
			}
		}
		if (nc == ci) {
			state.count = 0;
			state.pos = 0;
			return;
		}
		int pairedStart = TileBytes.readShortLE(ct.data, nameTableOffset
				+ ci * 2 * 2);
		int pairedCount = TileBytes.readShortLE(ct.data, nameTableOffset
				+ (ci * 2 + 1) * 2);
		if (pairedCount == 0) {
			state.count = 0;
			state.pos = 0;
			return;
		}

		bc += nc * 3 * 2;
		state.labelTableStart = bc;
		bc += pc * 2;
		int pd = TileBytes.readShortLE(ct.data, bc);
		bc += 2;
		int ptb = bc + pairedStart * 2 * 2;
		state.labelDataStart = bc + pd * 4;
		state.bytes = ct.data;
		int k;
		// Only the first in-range record is searched. The end of the run is then found by scanning
		// while sub-codes stay at or below highCode, so matches are treated as one contiguous run.
		for (k = 0; k < pairedCount; k++) {
			int subCode = TileBytes.readShortLE(ct.data, ptb + k * 4 + 2);
			if (subCode >= lowCode && subCode <= highCode) {
				break;
			}
		}
		if (k < pairedCount) {
			int k0 = k;
			state.offset = ptb + k * 4;
			int subCode = TileBytes.readShortLE(ct.data, ptb
					+ (pairedCount - 1) * 4 + 2);
			// If even the group's last sub-code is within highCode, the run extends to the group's
			// end.
			if (highCode >= subCode) {
				k = pairedCount;
			} else {
				k++;
				while (k < pairedCount
						&& TileBytes.readShortLE(ct.data, ptb + k * 4 + 2) <= highCode) {
					k++;
				}
			}
			state.count = k - k0;
		} else {
			state.count = 0;
		}
		state.pos = 0;
		KeyParts tileKey = TileBytes.unpackKey(ct.key);
		int x = tileKey.x;
		int y = tileKey.y;
		int zoom = tileKey.z;
		// Tile to grid shift. For example, x=3 at zoom 5 with tileShift 4 gives an origin of
		// 3<<9=1536. gshift 9 gives shiftBits 1, and 10 with flag 2 clear gives 2. Above 12 it
		// gives gshift-12, and anything else gives 0.
		int gshift = zoom + tileShift;
		state.origin.x = x << gshift;
		state.origin.y = y << gshift;
		state.zoom = (byte) zoom;
		if (gshift < 10 && gshift > 8) {
			state.shiftBits = (byte) (gshift - 8);
		} else if (gshift == 10
				&& (ct.flags & 2) == 0) {
			state.shiftBits = (byte) (gshift - 8);
		} else if (gshift > 12) {
			state.shiftBits = (byte) (gshift - 12);
		} else {
			state.shiftBits = 0;
		}
	}

	/**
	 * Decodes tiles from 0 until one has matches, or calls finish() after the last. With no tiles,
	 * nothing is set.
	 */
	public void first() {
		Renderer ci = renderer;
		if (0 < ci.tileCount) {
			state.index = 0;
			decodeTile(ci.tiles[0]);
			while (0 == state.count) {
				state.index++;
				if (state.index == ci.tileCount) {
					state.finish();
					break;
				}
				decodeTile(ci.tiles[state.index]);
			}
		}
	}

	/**
	 * decodeTile resets pos to 0, so tiles with no matches keep the loop running until a tile with
	 * matches or the end.
	 */
	public void next() {
		state.pos++;
		state.offset += 4;
		while (state.pos == state.count) {
			Renderer ci = renderer;
			state.index++;
			if (state.index == ci.tileCount) {
				state.finish();
				break;
			}
			decodeTile(ci.tiles[state.index]);
		}
	}

	

	public LabelInfo readLabel() {
		LabelInfo cl = new LabelInfo(this);
		cl.label = new String();
		// The record's first short, added to labelDataStart, gives the label's address.
		int ad = TileBytes.readShortLE(state.bytes, state.offset)
				+ state.labelDataStart;
		// Bit 0x80 selects 1-byte indexes into the label table rather than inline 2-byte chars.
		// Bit 0x40 marks a single point, and the low 6 bits give the char count.
		int labelHeader = state.bytes[ad++] & 0xff;
		int tableChars = labelHeader & 0x80;
		int pointRecord = labelHeader & 0x40;
		int counter = labelHeader & 0x3f;
		if (tableChars != 0) {
			for (int j = 0; j < counter; j++) {
				int index = state.bytes[ad++] & 0xff;
				char tmp = (char) TileBytes.readShortLE(state.bytes,
						state.labelTableStart + index * 2);
				cl.label = new StringBuffer().append(cl.label).append(tmp)
						.toString();
			}
			// The header plus the index bytes is padded to an even length. An even count leaves an
			// odd total, so one pad byte is skipped.
			if ((counter & 1) == 0) {
				ad++;
			}
		} else {
			// Inline chars start after one pad byte.
			ad++;
			for (int j = 0; j < counter; j++) {
				char tmp = (char) TileBytes.readShortLE(state.bytes, ad);
				cl.label = new StringBuffer().append(cl.label).append(tmp)
						.toString();
				ad += 2;
			}
		}
		if (0 == pointRecord) {
			cl.kind = (byte) (state.bytes[ad] & 3);
		} else {
			cl.kind = 1;
			cl.point = new MapPoint();
			cl.point.x = TileBytes.readShortLE(state.bytes, ad);
			cl.point.y = TileBytes.readShortLE(state.bytes, ad + 2);
		}
		int partSize = 0;
		if (0 == pointRecord) {
			int pointTotal = 0;
			int cellCount = 0;
			int raw = ad; 
			// first pass counts the cells up to the zero terminator
			while (true) {
				// Part header: the point count is the second byte plus the first byte's top 5 bits
				// shifted up by 8. For example, 0x0C,0x05 gives 256+5=261. The first byte's bit 4
				// marks a hole and its low 2 bits give the kind.
				partSize = (state.bytes[ad + 1] & 0xff) | (((state.bytes[ad] & 0xff) >>> 3) << 8);
				if (0 == partSize) {
					// Rewinds so the second pass decodes the same parts.
					ad = raw; 
					break;
				}
				pointTotal += partSize;
				ad += 2;
				ad += partSize * 2 * 2;
				if (cl.kind == 0) {
					// Kind 0 stores one edge bit per point, rounded up to an even byte count. For
					// example, 9 points give ((8/8)+1+1)&~1 = 2 bytes.
					ad += ((partSize - 1) / 8 + 1 + 1) & (~1);
				}
				cellCount++;
			}
			cl.cells = new CellRef[cellCount];
			for (int k = 0; k < cellCount; k++) {
				int cont = (state.bytes[ad + 1] & 0xff) | (((state.bytes[ad] & 0xff) >>> 3) << 8);
				if (0 == cont) {
					break;
				}
				cl.cells[k] = new CellRef(this);
				cl.cells[k].isHole = (state.bytes[ad] & 4) != 0;
				ad += 2;
				cl.cells[k].points = new MapPoint[cont];
				cl.cells[k].pointCount = cont;
				for (int j = 0; j < cont; j++) {
					cl.cells[k].points[j] = new MapPoint();
					int vcx = TileBytes.readShortLE(state.bytes, ad);
					// Points are offsets from the tile origin, scaled up by shiftBits.
					cl.cells[k].points[j].x = state.origin.x
							+ (vcx << state.shiftBits);
					ad += 2;
					vcx = TileBytes.readShortLE(state.bytes, ad);
					cl.cells[k].points[j].y = state.origin.y
							+ (vcx << state.shiftBits);
					ad += 2;
				}
				if (cl.kind == 0) {
					counter = (((cont - 1) / 8 + 1) + 1) & (~1);
					cl.cells[k].edges = new byte[counter];
					System.arraycopy(state.bytes, ad, cl.cells[k].edges, 0,
							counter);
					ad += counter;
				} else {
					cl.cells[k].edges = null;
				}
			}
		} else {
			cl.point.x = state.origin.x + (cl.point.x << state.shiftBits);
			cl.point.y = state.origin.y + (cl.point.y << state.shiftBits);
		}
		if (cl.kind == 0) {
			cl.kind = 3;
		}
		return cl;
	}
}
