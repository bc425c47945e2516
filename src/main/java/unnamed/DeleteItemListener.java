/*
 * Confirm-dialog handler for deleting one favorite. OK removes the item, then goes home if the
 * store is now empty or reloads the screen otherwise; any other command only reloads.
 */
package unnamed;

class DeleteItemListener implements ActionListener {

	private final FavoritesStore owner;
	private final FavoriteItem item;
	
	DeleteItemListener(FavoritesStore owner, FavoriteItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	public void onCommand(Command cmd) {
		if (AlertDialog.okCommand == cmd) {
			FavoritesStore.accessRemoveItem(owner, item);
			if (FavoritesStore.accessIsEmpty(owner)) {
				ScriptEngine.getInstance().goHome();
			} else {
				AppConfig.uiManager.reloadCurrent();
			}
		} else {
			AppConfig.uiManager.reloadCurrent();
		}
	}
	
}
