package unnamed;

public class HitResult {
	Renderer d = null;
	short cc = 0;
	int si = 0;
	int ei = 0;
	TileReadState state;
	int s11 = 0;

	HitResult() {
		this.state = new TileReadState();
	}

	public void release() {
		if (d != null) {
			d.clear();
			d.dispose();
			d = null;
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

	void decodeTile(TileEntry ct) {
		// flag 2 marks tile data that still has to be unpacked
		if (ct.data != null && (ct.state & 2) != 0) {
			ct.state &= ~2;
			byte[] rr = ByteReader2.packBlock(ct.data, 0, ct.size, s11);

			int decompSize = rr.length;
			ct.data = rr;
			d.cache.usedBytes += decompSize - ct.size;
			ct.size = decompSize;
		}

		int bc = 0;
		if (null == ct.data || ct.data.length == 0) {
			state.count = 0;
			state.pos = 0;
			return;
		}
		int distanceTableOffset = bc;
		int nc = ct.data[distanceTableOffset] & 0xff;
		int pc = ct.data[distanceTableOffset + 1] & 0xff;
		bc += 2;

		int groupTableOffset = bc;
		int nameTableOffset = groupTableOffset + nc * 2;

		int ci;
		for (ci = 0; ci < nc; ci++) {
			if (ByteReader2.readShortLE(ct.data, groupTableOffset + ci * 2) == cc) {
				break;
			}
		}
		if (nc == ci) {
			state.count = 0;
			state.pos = 0;
			return;
		}
		int pairedStart = ByteReader2.readShortLE(ct.data, nameTableOffset
				+ ci * 2 * 2);
		int pairedCount = ByteReader2.readShortLE(ct.data, nameTableOffset
				+ (ci * 2 + 1) * 2);
		if (pairedCount == 0) {
			state.count = 0;
			state.pos = 0;
			return;
		}

		bc += nc * 3 * 2;
		state.labelTableStart = bc;
		bc += pc * 2;
		int pd = ByteReader2.readShortLE(ct.data, bc);
		bc += 2;
		int ptb = bc + pairedStart * 2 * 2;
		state.labelDataStart = bc + pd * 4;
		state.bytes = ct.data;
		int k;
		for (k = 0; k < pairedCount; k++) {
			int FULLCELL = ByteReader2.readShortLE(ct.data, ptb + k * 4 + 2);
			if (FULLCELL >= si && FULLCELL <= ei) {
				break;
			}
		}
		if (k < pairedCount) {
			int k0 = k;
			state.offset = ptb + k * 4;
			int FULLCELL = ByteReader2.readShortLE(ct.data, ptb
					+ (pairedCount - 1) * 4 + 2);
			if (ei >= FULLCELL) {
				k = pairedCount;
			} else {
				k++;
				while (k < pairedCount
						&& ByteReader2.readShortLE(ct.data, ptb + k * 4 + 2) <= ei) {
					k++;
				}
			}
			state.count = k - k0;
		} else {
			state.count = 0;
		}
		state.pos = 0;
		KeyParts MAX_VALUE = ByteReader2.unpackKey(ct.key);
		int x = MAX_VALUE.x;
		int y = MAX_VALUE.y;
		int zoom = MAX_VALUE.z;
		int gshift = zoom + s11;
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

	public void first() {
		Renderer ci = d;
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

	public void next() {
		state.pos++;
		state.offset += 4;
		while (state.pos == state.count) {
			Renderer ci = d;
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
		int ad = ByteReader2.readShortLE(state.bytes, state.offset)
				+ state.labelDataStart;
		int NON_DISPLAY_TEXT = state.bytes[ad++] & 0xff;
		int BIT_MASK = NON_DISPLAY_TEXT & 0x80;
		int CHARSET_MASK = NON_DISPLAY_TEXT & 0x40;
		int counter = NON_DISPLAY_TEXT & 0x3f;
		if (BIT_MASK != 0) {
			for (int j = 0; j < counter; j++) {
				int index = state.bytes[ad++] & 0xff;
				char tmp = (char) ByteReader2.readShortLE(state.bytes,
						state.labelTableStart + index * 2);
				cl.label = new StringBuffer().append(cl.label).append(tmp)
						.toString();
			}
			if ((counter & 1) == 0) {
				ad++;
			}
		} else {
			ad++;
			for (int j = 0; j < counter; j++) {
				char tmp = (char) ByteReader2.readShortLE(state.bytes, ad);
				cl.label = new StringBuffer().append(cl.label).append(tmp)
						.toString();
				ad += 2;
			}
		}
		if (0 == CHARSET_MASK) {
			cl.kind = (byte) (state.bytes[ad] & 3);
		} else {
			cl.kind = 1;
			cl.point = new MapPoint();
			cl.point.x = ByteReader2.readShortLE(state.bytes, ad);
			cl.point.y = ByteReader2.readShortLE(state.bytes, ad + 2);
		}
		int FULL_VALUE = 0;
		if (0 == CHARSET_MASK) {
			int NON_DISPLAY_NUMBER = 0;
			int cellCount = 0;
			int raw = ad; 
			// first pass counts the cells up to the zero terminator
			while (true) {
				FULL_VALUE = (state.bytes[ad + 1] & 0xff) | (((state.bytes[ad] & 0xff) >>> 3) << 8);
				if (0 == FULL_VALUE) {
					ad = raw; 
					break;
				}
				NON_DISPLAY_NUMBER += FULL_VALUE;
				ad += 2;
				ad += FULL_VALUE * 2 * 2;
				if (cl.kind == 0) {
					ad += ((FULL_VALUE - 1) / 8 + 1 + 1) & (~1);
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
				cl.cells[k].hasShape = (state.bytes[ad] & 4) != 0;
				ad += 2;
				cl.cells[k].rects = new MapPoint[cont];
				cl.cells[k].index = cont;
				for (int j = 0; j < cont; j++) {
					cl.cells[k].rects[j] = new MapPoint();
					int vcx = ByteReader2.readShortLE(state.bytes, ad);
					cl.cells[k].rects[j].x = state.origin.x
							+ (vcx << state.shiftBits);
					ad += 2;
					vcx = ByteReader2.readShortLE(state.bytes, ad);
					cl.cells[k].rects[j].y = state.origin.y
							+ (vcx << state.shiftBits);
					ad += 2;
				}
				if (cl.kind == 0) {
					counter = (((cont - 1) / 8 + 1) + 1) & (~1);
					cl.cells[k].data = new byte[counter];
					System.arraycopy(state.bytes, ad, cl.cells[k].data, 0,
							counter);
					ad += counter;
				} else {
					cl.cells[k].data = null;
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
