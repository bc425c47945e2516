/*
 * Command carrying a call script, its arguments and an optional fun script for the code that
 * handles it; the three-argument constructor leaves funScript null, and only callScript can be
 * changed later.
 */
package unnamed;

public class DetailCommand extends Command {

	private String callScript = null;
	private String callArgs = null;
	private String funScript = null;

	public DetailCommand(String name, String callScript, String callArgs) {
		super(name);
		this.callScript = callScript;
		this.callArgs = callArgs;
	}

	public DetailCommand(String name, String callScript, String callArgs, String funScript) {
		super(name);
		this.callScript = callScript;
		this.callArgs = callArgs;
		this.funScript = funScript;
	}

	/**
	 * A command with sub-commands heads a group in a menu.
	 */
	public boolean isGroupHeader() {
		return hasSubMenu();
	}

	public String getFunScript() {
		return this.funScript;
	}

	public String getCallArgs() {
		return this.callArgs;
	}

	public String getCallScript() {
		return this.callScript;
	}

	public void setCallScript(String callScript) {
		this.callScript = callScript;
	}
}
