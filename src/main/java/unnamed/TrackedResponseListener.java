package unnamed;

/**
 * Listener of an HttpRequest2: the answer comes with the request it belongs to.
 */
public interface TrackedResponseListener extends ResponseListener {

	public abstract void onResponse(HttpRequest2 request, byte data[], String tag);

	public abstract void onFailure(HttpRequest2 request, int statusCode, String msg);

	public abstract void onCancel(HttpRequest2 request);
}
