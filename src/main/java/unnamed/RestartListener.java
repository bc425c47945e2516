package unnamed;

/**
 * Hears the note that a changed connection mode takes effect after a restart: its OK leaves the settings
 * screen as saving without that note does.
 */
public class RestartListener implements ActionListener {

    /**
     * Every command, whatever it is, goes back.
     */
    public void onCommand(Command command) {
        AppConfig.uiManager.goBack(false);
    }
}
