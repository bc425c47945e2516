/*
 * On the dialog's OK command, empties and saves the owner's item list, then goes home if the store
 * reports empty or else reloads; any other command only reloads.
 */
package unnamed;

class ClearListListener implements ActionListener {

	private final FavoritesStore owner;
	
	ClearListListener(FavoritesStore owner) {
		this.owner = owner;
	}
	
	public void onCommand(Command cmd) {
		if (AlertDialog.okCommand == cmd) {
			FavoritesStore.accessItems(owner).removeAllElements();
			FavoritesStore.accessSave(owner);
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
