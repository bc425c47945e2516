/*
 * Callback a Button calls on each completed press, passing itself.
 */
package unnamed;

public interface ButtonListener {
	public void buttonPressed(Button b);
}
