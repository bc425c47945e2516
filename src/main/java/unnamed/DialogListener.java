package unnamed;

/**
 * A confirmation's listener split into its two answers. Cancel returns to the screen under the dialog.
 */
public abstract class DialogListener implements ActionListener {

    public void onCommand(Command command) {
        if (command == AlertDialog.okCommand) {
            onOK();
        } else {
            onCancel();
            AppConfig.uiManager.reloadCurrent();
        }
    }

    public abstract void onOK();

    public abstract void onCancel();
}
