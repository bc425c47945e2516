/*
 * Base for network tasks: performRequest binds an HttpRequest and its listener, runs the
 * subclass's prepare, then dispatchResult reports success, failure or cancellation. A success body
 * is decompressed when isCompressed says so or when it starts with the gzip signature. Tracked
 * requests go to the tracked listener with the request attached. buildQuery turns name/value pairs
 * into a query string, and awaitResponse waits on the task's monitor under a preset timeout
 * status.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

public abstract class HttpTask implements Runnable {

	static Class codecClass;
	protected String tag;
	protected HttpRequest request;
	protected ResponseListener listener;
	protected int statusCode;
	protected Exception error;
	protected Thread worker;
	private StringBuffer queryBuilder;

	public HttpTask() {
		statusCode = -1;
		error = null;
		worker = null;
		request = null;
		listener = null;
		tag = null;
		queryBuilder = new StringBuffer(32);
	}

	/**
	 * Synchronized because the buffer is reused, and pairs with a null value are skipped. With '?'
	 * already in the URL, each pair gets a leading '&'. Otherwise '?' is added once for GET or
	 * carrier types 1 and 3, pairs end in '&' and the last one is trimmed. For example, GET /q
	 * with a=1, b=null, c=2 gives ?a=1&c=2.
	 */
	protected synchronized String buildQuery(Vector paramList) {
		if (paramList == null)
			return null;
		queryBuilder.delete(0, queryBuilder.length());
		String sp[] = null;
		for (int i = 0; i < paramList.size(); i++) {
			sp = (String[]) paramList.elementAt(i);
			if (sp[1] == null)
				continue;
			try {
				if (request.getUrl().indexOf("?") != -1) {
					queryBuilder.append("&");
					queryBuilder.append(sp[0]);
					queryBuilder.append("=");
					queryBuilder.append(UrlEncoder.encode(sp[1]));
				} else {
					if ((request.getMethod().equals("GET")
							|| AppConfig.carrierType == 1 || AppConfig.carrierType == 3)
							&& queryBuilder.toString().indexOf("?") == -1)
						queryBuilder.append("?");
					queryBuilder.append(sp[0]);
					queryBuilder.append("=");
					queryBuilder.append(UrlEncoder.encode(sp[1]));
					queryBuilder.append("&");
				}
			} catch (Exception exception) {
			}
		}

		if (queryBuilder.charAt(queryBuilder.length() - 1) == '&')
			queryBuilder.deleteCharAt(queryBuilder.length() - 1);
		return queryBuilder.toString();
	}

	protected void awaitResponse() {
		try {
			synchronized (this) {
				// Preset so that a wait ending with no status recorded by another thread reports a
				// timeout.
				statusCode = 408;
				wait(AppConfig.timeoutMs);
			}
		} catch (Exception exception) {
			error = exception;
		}
		// error may also be set by a subclass; it is rethrown by type, checked ones through
		// sneakyThrow.
		if (error != null) {
			if (error instanceof ConnectionNotFoundException)
				throw sneakyThrow((ConnectionNotFoundException) error);
			if (error instanceof SecurityException)
				throw (SecurityException) error;
			if (error instanceof IOException)
				throw sneakyThrow((IOException) error);
			if (error instanceof IllegalArgumentException)
				throw (IllegalArgumentException) error;
			else
				throw sneakyThrow(error);
		} else {
			return;
		}
	}

	/**
	 * Decoder calls are serialized on the Decoder class object, kept in codecClass after first
	 * use; on any failure the input is returned unchanged.
	 */
	private byte[] decompress(byte data[]) {
		try {
			byte[] decoded;
			synchronized (codecClass == null ? (codecClass = Decoder.class)
					: codecClass) {
				decoded = Decoder.decode(data);
			}
			return decoded;
		} catch (Exception exception) {
			return data;
		}
	}

	private void dispatchResult() {
		synchronized (AppConfig.lock) {
			boolean trackedRequest = request instanceof TrackedHttpRequest;
			// State 1 delivers the body, 2 a failure with statusCode, a done request a cancel, and
			// anything else a failure.
			if (request.getState() == 1) {
				byte body[] = request.getBody();
				if (isCompressed())
					try {
						body = decompress(body);
					} catch (Exception exception1) {
					}
				// gzip magic bytes
				if (body.length > 3 && body[0] == 31 && body[1] == -117
						&& body[2] == 8) {
					try {
						body = decompress(body);
					} catch (Exception exception2) {
					}
				}
				if (trackedRequest)
					((TrackedResponseListener) listener).onResponse(
							(TrackedHttpRequest) request, body, tag);
				else
					listener.onResponse(body, tag);
			} else if (request.getState() == 2) {
				if (trackedRequest)
					((TrackedResponseListener) listener).onFailure(
							(TrackedHttpRequest) request, statusCode, null);
				else
					listener.onFailure(statusCode, null);
			} else if (request.isDone()) {
				if (trackedRequest)
					((TrackedResponseListener) listener)
							.onCancel((TrackedHttpRequest) request);
				else
					listener.onCancel();
			} else if (trackedRequest)
				((TrackedResponseListener) listener).onFailure(
						(TrackedHttpRequest) request, statusCode, null);
			else
				listener.onFailure(statusCode, null);
		}
	}

	public void performRequest(HttpRequest httprequest) {
		request = null;
		request = httprequest;
		listener = null;
		listener = httprequest.getListener();
		try {
			prepare();
			if (listener != null)
				dispatchResult();
		} catch (Exception exception) {
			throw exception;
		}
		// State 3 after dispatch is thrown to the caller as a plain Exception.
		if (httprequest.getState() == 3)
			throw sneakyThrow(new Exception("Task canceled..."));
		else
			return;
	}

	protected abstract void prepare();

	public abstract void finish();

	public abstract void release();

	/**
	 * Only marks the request with state 4.
	 */
	public void cancel() {
		if (request != null) {
			request.setState((byte) 4);
			return;
		} else {
			return;
		}
	}

	protected abstract boolean isCompressed();

	static Class loadClass(String s) {
		Class class1;
		try {
			class1 = Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
		return class1;
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
