package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends one request through javax.microedition.io.HttpConnection, on a thread
 * of its own that the dispatcher waits for at most AppConfig.timeoutMs (408).
 * This one goes through the WAP gateway AppConfig.gatewayHost:gatewayPort of
 * carrier modes 1 and 3; the request's X-Online-Host names the real server.
 * Failures that are not HTTP answers get the codes the listeners know:
 * 10000 no connection to be had, 10001 sending failed, 10002 receiving failed,
 * 10003 network access refused, 19999 anything else.
 */
public class BufferedHandler extends HttpTask {
	private HttpConnection connection = null;
	private boolean compressed = false;
	private boolean done = false;

	/** scheme, host and port the request's path is sent to */
	protected String getServerUrl() {
		return "http://" + AppConfig.gatewayHost + ":" + AppConfig.gatewayPort;
	}

	/**
	 * Waits for the worker at most the timeout. If it has not finished, the worker is detached so
	 * its late result is dropped, and its connection is closed.
	 */
	protected void prepare() {
		synchronized (this) {
			done = false;
			compressed = false;
			tag = null;
			worker = new Thread(this);
			worker.start();
			awaitResponse();
			if (!done) {
				// timed out: statusCode stays 408; stop the transfer
				worker = null;
				closeConnection();
			}
		}
	}

	public void run() {
		HttpRequest req = request;
		HttpConnection c = null;
		InputStream in = null;
		int code = 19999;
		byte[] body = null;
		String lastModified = null;
		boolean gzip = false;
		boolean receiving = false;
		try {
			String url = req.getUrl();
			byte[] post = null;
			String query = buildQuery(req.getParams());
			// A query starting with '?' or '&' is appended to the URL. Any other query is sent as
			// a UTF-8 request body.
			if (query != null && query.length() > 0) {
				if (query.charAt(0) == '?' || query.charAt(0) == '&') {
					url = url + query;
				} else {
					post = query.getBytes("utf-8");
				}
			}
			c = (HttpConnection) Connector.open(getServerUrl() + url, Connector.READ_WRITE, true);
			// A request that timed out or was released while opening closes its own connection and
			// publishes nothing.
			synchronized (this) {
				if (worker != Thread.currentThread()) {
					c.close();
					return;
				}
				connection = c;
			}
			c.setRequestMethod(req.getMethod());
			Vector headers = req.getHeaders();
			for (int i = 0; i < headers.size(); i++) {
				String[] header = (String[]) headers.elementAt(i);
				c.setRequestProperty(header[0], header[1]);
			}
			if (post != null) {
				c.setRequestProperty("Content-Length", String.valueOf(post.length));
				OutputStream out = c.openOutputStream();
				out.write(post);
				out.close();
			}
			code = c.getResponseCode();
			// From here on an IOException counts as a receive failure (10002) rather than a send
			// failure (10001).
			receiving = true;
			lastModified = c.getHeaderField("Last-Modified");
			String encoding = c.getEncoding();
			gzip = encoding != null && (encoding.indexOf("gzip") != -1 || encoding.indexOf("deflate") != -1);
			if (code == HttpConnection.HTTP_OK) {
				long length = c.getLength();
				in = c.openInputStream();
				// Sizes the buffer from the Content-Length when known, else starts at 1024 bytes.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream(length > 0 ? (int) length : 1024);
				byte[] buffer = new byte[1024];
				int n;
				// Stops at end of stream (-1) and also on a zero-length read.
				while ((n = in.read(buffer)) > 0) {
					bytes.write(buffer, 0, n);
					req.updateProgress("正在接收数据...", n);
				}
				body = bytes.toByteArray();
			}
		} catch (ConnectionNotFoundException e) {
			code = 10000;
		} catch (SecurityException e) {
			code = 10003;
		} catch (IOException e) {
			code = receiving ? 10002 : 10001;
		} catch (Exception e) {
			code = 19999;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (c != null) {
					c.close();
				}
			} catch (IOException e) {
			}
		}
		// Only the current worker may publish. A stale thread leaves statusCode at the 408 set by
		// the timeout.
		synchronized (this) {
			if (worker != Thread.currentThread()) {
				return;
			}
			connection = null;
			done = true;
			statusCode = code;
			tag = lastModified;
			compressed = gzip;
			// A request already marked done keeps its body and state. Otherwise state 1 means a
			// body arrived, 2 means none.
			if (!req.isDone()) {
				req.setBody(body);
				req.setState(body != null ? (byte) 1 : (byte) 2);
			}
			notifyAll();
		}
	}

	/**
	 * Synchronized with run() so the connection is not closed and cleared while the worker hands
	 * it over.
	 */
	private synchronized void closeConnection() {
		if (connection != null) {
			try {
				connection.close();
			} catch (IOException e) {
			}
			connection = null;
		}
	}

	protected boolean isCompressed() {
		return compressed;
	}

	/** Ends the finished request: its data go with it. */
	public void finish() {
		request = null;
		listener = null;
		tag = null;
	}

	/** Stops a transfer still running and ends the request. */
	public void release() {
		synchronized (this) {
			worker = null;
		}
		closeConnection();
		finish();
	}
}
