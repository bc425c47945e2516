package unnamed;

/**
 * Hears a TrackedHttpRequest: the answer comes with the request it belongs to.
 */
public interface TrackedResponseListener extends ResponseListener {

	/**
	 * Each callback gets the request it answers, so getKey() tells requests apart.
	 */
	public abstract void onResponse(TrackedHttpRequest request, byte data[], String tag);

	public abstract void onFailure(TrackedHttpRequest request, int statusCode, String msg);

	public abstract void onCancel(TrackedHttpRequest request);
}
