package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIn;

/** The record store, the request queue over HTTP, XML pages, resource streams. */
public class StorageAndNetTest {

	@BeforeClass
	public static void setUp() throws Exception {
		Emulator.server();
	}

	/** Collects what reaches a listener: "ok:<body>|<tag>", "fail:<code>" or "cancel". */
	static class Answers implements ResponseListener {
		/**
		 * Holds 4 answers; add() throws IllegalStateException once more than 4 are left unread.
		 */
		final BlockingQueue<String> got = new ArrayBlockingQueue<String>(4);

		public void onResponse(byte[] data, String tag) {
			got.add("ok:" + new String(data, java.nio.charset.StandardCharsets.UTF_8) + "|" + tag);
		}

		public void onFailure(int code, String msg) {
			got.add("fail:" + code);
		}

		public void onCancel() {
			got.add("cancel");
		}

		String next() throws InterruptedException {
			// Waits 20 s for an answer; null means none came.
			String s = got.poll(20, TimeUnit.SECONDS);
			assertNotNull("no answer reached the listener", s);
			return s;
		}
	}

	private static String send(HttpRequest req) throws InterruptedException {
		Answers answers = new Answers();
		req.setListener(answers);
		WorkerPool.getInstance().submit(req, false);
		return answers.next();
	}

	@Test
	public void aStoredValueIsReadBackAfterTheStoreIsReopened() throws Exception {
		Storage.getInstance().put("city", "上海".getBytes("utf-8"));
		// The second put replaces the first value for "city".
		Storage.getInstance().put("city", "北京".getBytes("utf-8"));
		Storage.getInstance().put("gone", new byte[] { 1 });
		Storage.getInstance().remove("gone");
		Field f = Storage.class.getDeclaredField("instance");
		f.setAccessible(true);
		// Forgetting the singleton makes the next reads go through the record store.
		f.set(null, null);
		assertEquals("北京", new String(Storage.getInstance().get("city"), "utf-8"));
		assertNull(Storage.getInstance().get("gone"));
	}

	@Test
	public void aQueuedRequestReachesTheServerAndItsGzipAnswerTheListener() throws Exception {
		StandIn server = Emulator.server();
		// The value the WAP test restores afterwards; 1 sends requests through the gateway.
		AppConfig.carrierType = 2;
		String got = send(new HttpRequest(AppConfig.tipsPath, AppConfig.serverHost, AppConfig.serverPort, "GET"));
		// the request asks for gzip and the stand-in gzips: the listener gets it inflated
		assertTrue(got, got.startsWith("ok:" + String.join("\n", server.tips) + "|"));
		// The tag is the answer's date, which ends in " GMT".
		assertTrue(got, got.endsWith(" GMT"));

		// POST: the parameters travel in the body
		HttpRequest geo = new HttpRequest(AppConfig.geoQueryPath);
		geo.addParam("ic", CoordCodec.encode(11644371, 3990775));
		got = send(geo);
		assertTrue(got, got.startsWith("ok:北京,北京市建国门,"));
	}

	@Test
	public void wapModeGoesThroughTheGatewayAsGet() throws Exception {
		String port = AppConfig.serverPort;
		AppConfig.carrierType = 1;
		AppConfig.gatewayHost = "127.0.0.1";
		AppConfig.gatewayPort = port;
		try {
			// With carrierType 1, the request goes to gatewayHost:gatewayPort, here the local
			// server, and not to the named host.
			HttpRequest req = new HttpRequest(AppConfig.geoQueryPath, "app.metroline.example", "80");
			req.addParam("ic", "zz");
			// A null tag: this answer brings no date.
			assertEquals("ok:error2|null", send(req));
		} finally {
			AppConfig.carrierType = 2;
			AppConfig.gatewayHost = "10.0.0.172";
			AppConfig.gatewayPort = "80";
		}
	}

	@Test
	public void aRefusedConnectionAndATimeoutReachOnFailureWithTheirCodes() throws Exception {
		InetAddress lo = InetAddress.getLoopbackAddress();
		// Binding and closing at once gives a port known to refuse connections, and that refusal
		// reaches onFailure as code 10001.
		ServerSocket closed = new ServerSocket(0, 1, lo);
		String closedPort = String.valueOf(closed.getLocalPort());
		closed.close();
		assertEquals("fail:10001", send(new HttpRequest("/jg/tips", "127.0.0.1", closedPort, "GET")));

		// This socket is never accepted on, so the connection opens but no answer comes, and the
		// 500 ms timeout gives 408.
		ServerSocket silent = new ServerSocket(0, 1, lo);
		int timeout = AppConfig.timeoutMs;
		AppConfig.timeoutMs = 500;
		try {
			assertEquals("fail:408",
					send(new HttpRequest("/jg/tips", "127.0.0.1", String.valueOf(silent.getLocalPort()), "GET")));
		} finally {
			AppConfig.timeoutMs = timeout;
			silent.close();
		}
	}

	@Test
	public void aPageParsesThroughXmlParserBase() throws Exception {
		final Vector<String> tags = new Vector<String>();
		XmlParserBase parser = new XmlParserBase() {
			protected void onTag(String tag, Hashtable attrs) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
				// A missing attribute reads as null, so "null" shows up in the joined string.
				tags.add(tag + (attrs.isEmpty() ? "" : "=" + attrs.get("ver") + attrs.get("text")));
				if (tag.equals("title")) {
					tags.add(parser.nextText());
				}
			}
		};
		byte[] page = "<?xml version=\"1.0\" encoding=\"utf-8\"?><jg ver=\"1.1.1\"><title>畅易行</title><m id=\"a\" text=\"收藏\"/></jg>"
				.getBytes("utf-8");
		assertNotNull(parser.parse(page));
		// End tags are reported too, but title's end is consumed by nextText().
		assertEquals("[jg=1.1.1null, title, 畅易行, m=null收藏, m, jg]", tags.toString());
		// A page with unmatched tags parses to null.
		assertNull(parser.parse("<jg><title></jg>".getBytes("utf-8")));
	}

	@Test
	public void aRingBufferMadeWithoutASizeTakesItems() {
		RingBuffer b = new RingBuffer();
		b.add("a");
		assertEquals("a", b.get(0));
	}

	@Test
	public void aResourceStreamSeeksBackAcrossBlocks() throws Exception {
		final byte[] data = new byte[23];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		// Reading starts at byte 6. A bulk read stops at the end of its block: from 7 it returns
		// one byte, the last of block 1 (bytes 4–7).
		ResourceLocator in = new ResourceLocator("/x", 6, 4) {
			protected InputStream openStream() {
				return new ByteArrayInputStream(data);
			}
		};
		assertEquals(6, in.read());
		byte[] b = new byte[5];
		assertEquals(1, in.read(b, 0, 5)); // to the end of block 1
		assertEquals(7, b[0]);
		// From 8, skipping 12 gives 8 + 12 = 20.
		in.skip(12);                       // forward to 20
		assertEquals(20, in.read());
		// After reading 20 the position is 21, and 21 − 19 = 2.
		in.skip(-19);                      // back to 2: the resource is reopened
		assertEquals(2, in.read());
		// From 3, skipping 19 gives 22; 22 is the last of the 23 bytes, so the next read returns
		// -1.
		in.skip(19);
		assertEquals(22, in.read());
		assertEquals(-1, in.read());
	}
}
