package unnamed;

import javax.microedition.midlet.MIDlet;

import com.MainMidlet;

/**
 * OK of an alert that ends the program: leaves through destroyApp, so that "ic" is saved and the request
 * workers stop.
 */
public class ExitListener implements ActionListener {
    private final MIDlet midlet;

    public ExitListener(MIDlet midlet) {
        this.midlet = midlet;
    }

    public void onCommand(Command command) {
        if (command == AlertDialog.okCommand) {
            ((MainMidlet) this.midlet).destroyApp(true);
            this.midlet.notifyDestroyed();
        }
    }
}
