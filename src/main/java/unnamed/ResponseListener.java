/*
 * Callbacks delivering either response bytes with a tag, a failure status and message, or
 * cancellation.
 */
package unnamed;

public interface ResponseListener {

	public abstract void onResponse(byte data[], String tag);

	public abstract void onFailure(int statusCode, String msg);

	public abstract void onCancel();
}
