package unnamed;

class ClearListListener implements ActionListener {

	private final FavoritesStore owner;
	
	ClearListListener(FavoritesStore owner) {
		this.owner = owner;
	}
	
	public void onCommand(Command cmd) {
		if (AlertDialog.okCommand == cmd) {
			FavoritesStore.getItems(owner).removeAllElements();
			FavoritesStore.saveFavorites(owner);
			if (FavoritesStore.isSaved(owner)) {
				ScriptEngine.getInstance().goHome();		
			} else {		
				AppConfig.uiManager.reloadCurrent();
			}
		} else {
			AppConfig.uiManager.reloadCurrent();
		}
	}
	
}
