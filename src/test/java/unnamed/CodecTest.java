/*
 * Checks that an i-code is twelve characters long, decodes back to the exact position it encodes
 * and is refused at other lengths, and that UrlEncoder escapes query values as UTF-8 and unescapes
 * markup.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The i-code every place is keyed by, and the query-string encoding of every request. */
public class CodecTest {

	@Test
	public void icodeRoundTripsAPosition() {
		String code = CoordCodec.encode(11639742, 3990923);
		assertEquals(12, code.length());
		int[] xy = CoordCodec.decode(code);
		assertEquals(11639742, xy[0]);
		assertEquals(3990923, xy[1]);
	}

	@Test
	public void icodeOfTheBundledBeijingPlaceLiesInBeijing() {
		// The decoded pair must fall inside the stated x and y ranges and re-encode to the very
		// same text.
		int[] xy = CoordCodec.decode("9f11c774533e");
		assertTrue(xy[0] > 11500000 && xy[0] < 11800000);
		assertTrue(xy[1] > 3900000 && xy[1] < 4100000);
		assertEquals("9f11c774533e", CoordCodec.encode(xy[0], xy[1]));
	}

	@Test(expected = IllegalArgumentException.class)
	public void icodeOfWrongLengthIsRefused() {
		CoordCodec.decode("9f11c7");
	}

	@Test
	public void queryValuesAreEncodedAsUtf8() {
		assertEquals("abc-_.*09", UrlEncoder.encode("abc-_.*09"));
		// Lowercasing lets the check pass whichever hex case the encoder writes.
		assertEquals("a%20b%26c%3d", UrlEncoder.encode("a b&c=").toLowerCase());
		assertEquals("%e5%8c%97%e4%ba%ac", UrlEncoder.encode("北京").toLowerCase());
		assertEquals("a%20b", UrlEncoder.encode("a b", "x-none").toLowerCase()); // unknown charset: UTF-8
	}

	@Test
	public void escapedMarkupIsUnescaped() {
		assertEquals("<a> & b", UrlEncoder.unescapeHtml("&lt;a&gt; &amp; b"));
		// Unescaping what StringUtil.encode produced must give its input back unchanged.
		assertEquals("a&lt;b", UrlEncoder.unescapeHtml(StringUtil.encode("a&lt;b")));
	}
}
