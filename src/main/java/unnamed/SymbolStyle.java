/*
 * A symbol style record whose defaults, set in the constructor, parseHeader overwrites from a
 * 96-byte block of tile data.
 */
package unnamed;

public class SymbolStyle extends BaseRecord {
	public SymbolEntry style = new SymbolEntry(this);

	/**
	 * 构造函数
	 */
	public SymbolStyle() {
		this.style.symbolId = 1;
		this.style.type = 0;
		this.style.symbolSize = 12;
		this.style.level = 12;
		this.style.length = 1;
		this.style.symbolColor = ByteReader.packRgb(0, 0, 0);
		this.style.symbolBackground = ByteReader.packRgb(255, 255, 255);
	}

	/**
	 * 从字节数据中解析样式，数据不足96字节时抛出异常
	 * 
	 * @param data
	 *            byte[]
	 * @param offset
	 *            int
	 * @param limit
	 *            int
	 * @return int 读取的字节数
	 */
	int parseHeader(byte[] data, int offset, int limit) {
		try {
			// Fewer than 96 bytes throws an Exception, which rethrow passes on unchecked.
			if (limit < 96) {
				throw new Exception();
			}
			// Fields sit at fixed offsets: bytes at 0, 4, 12 and 16, ints at 20 and 24, and a
			// short at 92.
			this.style.symbolBackground = TileBytes.readInt(data, offset + 24);
			this.style.symbolColor = TileBytes.readInt(data, offset + 20);
			this.style.level = ((byte) TileBytes.readByte(data, offset + 16));
			this.style.symbolId = ((byte) TileBytes.readByte(data, offset + 0));
			this.style.type = ((byte) TileBytes.readByte(data, offset + 4));
			this.style.length = TileBytes.readShortLE(data, offset + 92);
			this.style.symbolSize = ((byte) TileBytes.readByte(data, offset + 12));
			// The label starts empty so that text from an earlier parse is not kept.
			this.style.label = new String();
			// The label is up to 32 two-byte chars from offset 28, ending early at the first 0
			// char.
			for (int i = 0; i < 32; i++) {
				char c = (char) TileBytes.readShortLE(data, offset + 28 + i * 2);
				if (c == 0) {
					break;
				}
				SymbolEntry node = this.style;
				node.label = (new StringBuffer()
						.append(node.label).append(c).toString());
			}
			return 96;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// 不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked generic cast lets any throwable, checked or not, leave parseHeader as it
		// is, without a throws clause.
		throw (T) thrown;
	}
}
