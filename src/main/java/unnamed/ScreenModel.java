/*
 * Per-screen data: variables keyed by name, named commands, components, a menu, titles and an
 * enabled flag. It also holds a list of pending keys whose variables clearPendingKeys blanks. The
 * tables and component list are created on first insert, so each getter returns null until
 * something has been added.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class ScreenModel {
	private Hashtable itemTable = null;
	private Vector pendingKeys = new Vector(3);
	private Hashtable commandTable = null;
	private Vector components = null;
	private Menu menu = null;
	private String title = null;
	private String subtitle = null;
	private boolean enabled = true;

	public Hashtable getItemTable() {
		return this.itemTable;
	}

	public void putItem(PageVariable item) {
		if (this.itemTable == null) {
			this.itemTable = new Hashtable(10);
		}
		// Keyed by the name at insertion: a second item with the same name replaces the first, and
		// renaming an item later does not move its entry.
		this.itemTable.put(item.name, item);
	}

	public Hashtable getCommandTable() {
		return this.commandTable;
	}

	public void putCommand(String name, Command command) {
		if (this.commandTable == null) {
			this.commandTable = new Hashtable(10);
		}
		this.commandTable.put(name, command);
	}

	public Vector getComponents() {
		return this.components;
	}

	public void addComponent(Widget component) {
		if (this.components == null) {
			this.components = new Vector(15);
		}
		this.components.addElement(component);
	}

	public Menu getMenu() {
		return this.menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Clears the fields of the items stored under the pending keys, then forgets the pending keys.
	 */
	public void clearPendingKeys() {
		for (int i = 0; i < this.pendingKeys.size(); i++) {
			String key = (String) this.pendingKeys.elementAt(i);
			// itemTable must exist whenever a key is pending, as it is read here without a null
			// check.
			Object value = this.itemTable.get(key);
			if ((value == null) || (!(value instanceof PageVariable))) {
				continue;
			}
			PageVariable si = (PageVariable) value;

			// The variable is blanked in place and stays in itemTable under its old key.
			si.name = "";
			si.value = "";
			si.cache = "";
		}

		this.pendingKeys.removeAllElements();
	}

	/**
	 * Add the specified pending key to our PendingKeys vector. Prevent duplicates.
	 * 
	 * @param key
	 *            PendingKey
	 */
	public void addPendingKey(String key) {
		if (this.pendingKeys.contains(key)) {
			return;
		}
		this.pendingKeys.addElement(key);
	}
}
