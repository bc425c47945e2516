/*
 * Two callbacks without arguments, onShow and onHide, for implementers to handle.
 */
package unnamed;

public interface NetworkActivityListener {
	void onShow();

	void onHide();
}
