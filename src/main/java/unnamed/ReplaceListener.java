/*
 * On the OK command, swaps the old favorite for the new one in the owner's list, saves, and
 * reports the new item as added; any other command only reloads the current view.
 */
package unnamed;

class ReplaceListener implements ActionListener {

	private final FavoritesStore owner;
	private final FavoriteItem oldItem;
	private final FavoriteItem newItem;
	
	ReplaceListener(FavoritesStore owner, FavoriteItem oldItem, FavoriteItem newItem) {
		this.owner = owner;
		this.oldItem = oldItem;
		this.newItem = newItem;
	}
	
	public void onCommand(Command cmd) {
		if (AlertDialog.okCommand == cmd) {
			FavoritesStore.accessItems(owner).removeElement(oldItem);
			// The new item is appended at the end, not at the removed item's former position.
			FavoritesStore.accessItems(owner).addElement(newItem);
			FavoritesStore.accessSave(owner);
			FavoritesStore.accessShowAddSuccess(owner, newItem);
		} else {
			AppConfig.uiManager.reloadCurrent();
		}
	}
	
}
