/*
 * Callback interface that reports a state change as an empty flag, a value and a hint.
 */
package unnamed;

public abstract interface StateListener {
	public abstract void onStateChanged(boolean isEmpty, String value, String hint);
}
