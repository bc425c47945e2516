package unnamed;

public class DetailCommand extends Command {

	private String title = null;
	private String hint = null;
	private String note = null;

	public DetailCommand(String name, String title, String hint) {
		super(name);
		this.title = title;
		this.hint = hint;
	}

	public DetailCommand(String name, String title, String hint, String note) {
		super(name);
		this.title = title;
		this.hint = hint;
		this.note = note;
	}

	/**
	 * A command with sub-commands heads a group in a menu.
	 */
	public boolean isGroupHeader() {
		return hasSubMenu();
	}

	public String getNote() {
		return this.note;
	}

	public String getHint() {
		return this.hint;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
