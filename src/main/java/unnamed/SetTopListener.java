/*
 * Confirm-dialog handler that, on OK, makes one favorite the only top item, reorders the list,
 * saves it and reloads the screen; other commands only reload.
 */
package unnamed;

class SetTopListener implements ActionListener {

	private final FavoritesStore owner;
	private final FavoriteItem item;
	
	SetTopListener(FavoritesStore owner, FavoriteItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	public void onCommand(Command cmd) {
		if (AlertDialog.okCommand == cmd) {
			// Clearing every flag before setting this item's keeps exactly one item marked.
			FavoritesStore.accessResetTopFlags(owner);
			item.setTop(true);
			FavoritesStore.accessMoveTopToEnd(owner, FavoritesStore.accessItems(owner));
			FavoritesStore.accessSave(owner);
			AppConfig.uiManager.reloadCurrent();
		} else {
			AppConfig.uiManager.reloadCurrent();
		}
	}
	
}
