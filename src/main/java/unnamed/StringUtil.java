package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * String helpers for CLDC, which lacks split and replace of strings.
 */
public class StringUtil {

	public static String[] split(String text, char separator) {
		Vector parts = new Vector(8);
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) != -1) {
			parts.addElement(text.substring(start, end));
			start = end + 1;
		}
		// a separator at the end ends the list (ScriptEngine.splitArgs splits "pn," of "|set(pn,'x')")
		if (start < text.length() || parts.isEmpty()) {
			parts.addElement(text.substring(start));
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static String replace(String text, String from, String to) {
		int index = text.indexOf(from);
		if (index == -1) {
			return text;
		}
		StringBuffer buf = new StringBuffer(text.length() + 16);
		int start = 0;
		while (index != -1) {
			buf.append(text.substring(start, index)).append(to);
			start = index + from.length();
			index = text.indexOf(from, start);
		}
		return buf.append(text.substring(start)).toString();
	}

	public static String decode(byte[] bytes, int offset, int length, String charset) {
		try {
			return new String(bytes, offset, length, charset);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes, offset, length);
		}
	}

	/** Reads a fixed-size field of UTF-8 text, ended by the field's end or a 0 byte. */
	public static String readString(DataInputStream in, int size) throws IOException {
		byte[] field = new byte[size];
		in.readFully(field);
		int length = 0;
		while (length < size && field[length] != 0) {
			length++;
		}
		return decode(field, 0, length, "utf-8");
	}

	/** Escapes &amp; &lt; &gt; for markup; UrlEncoder.unescapeHtml undoes it. */
	public static String encode(String text) {
		return replace(replace(replace(text, "&", "&amp;"), "<", "&lt;"), ">", "&gt;");
	}
}
