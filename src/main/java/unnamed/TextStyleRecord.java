/*
 * Decodes a fixed 224-byte text style record into the ItemStyle field, replacing the constructor's
 * defaults; parseRecord returns the bytes consumed and lets failures escape unchecked.
 */
package unnamed;

public class TextStyleRecord extends BaseRecord{

	public static byte SIZE_LARGE = 16;
	public static byte SIZE_SMALL = 12;

	public ItemStyle textStyle;

	public TextStyleRecord() {
		this.textStyle = new ItemStyle(this);
		textStyle.width = 0;
		textStyle.flags = 12;
		textStyle.align = 0;
		textStyle.height = 0;
		textStyle.mode = 0;
		textStyle.fontId = 1;
		textStyle.textColor = ByteReader.packRgb(0, 0, 0);
		textStyle.haloColor = ByteReader.packRgb(255, 255, 255);
	}

	int parseRecord(byte[] data, int pos, int remainDataLen) {
		try {
			// All reads lie within the first 224 bytes, so shorter input fails before any field
			// changes.
			if (remainDataLen < 224)
				throw new Exception();

			this.textStyle.haloColor = TileBytes.readInt(data, pos + 152);
			this.textStyle.align = (byte) TileBytes.readInt(data, pos + 136);
			this.textStyle.textColor = TileBytes.readInt(data, pos + 148);
			this.textStyle.mode = (byte) TileBytes.readShortLE(data, pos + 144);
			this.textStyle.flags = (byte) TileBytes.readShortLE(data, pos + 132);
			this.textStyle.width = (short) TileBytes.readShortLE(data, pos + 128);
			this.textStyle.fontId = TileBytes.readShortLE(data, pos + 220);
			this.textStyle.height = (short) TileBytes.readShortLE(data, pos + 140);

			this.textStyle.title = new String();
			// The title is up to 64 two-byte characters read from offset 0, ending at the first
			// zero character.
			for (int i = 0; i < 64; i ++) {
				char ch = (char)TileBytes.readShortLE(data, pos + i * 2);
				if (ch == 0x0) { //结尾
					break;
				}
				this.textStyle.title += ch;
			}

			// Fixed record length, for callers to advance by.
			return 224;
		} catch (Exception e) {
			// Rethrows the original exception, so checked ones escape without a throws clause.
			throw TextStyleRecord.<RuntimeException>sneakyThrow(e);
		}
	}

	// rethrows the given exception unchanged, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
