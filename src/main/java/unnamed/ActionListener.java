/*
 * Callback contract through which an implementer is handed a Command.
 */
package unnamed;

public interface ActionListener {
	void onCommand(Command command);
}
