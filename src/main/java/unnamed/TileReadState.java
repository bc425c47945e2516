package unnamed;

/** HitResult's cursor over the records of one group in the renderer's tiles. */
public class TileReadState {
	byte[] bytes;
	int count;
	int pos;
	int index;
	int offset;
	int labelTableStart;
	int labelDataStart;
	MapPoint origin = new MapPoint();
	byte zoom;
	byte shiftBits;

	/** Ends the walk: no more records. */
	void finish() {
		bytes = null;
		count = 0;
		pos = 0;
	}
}
