/*
 * A TextBox that edits one TextField's text: the constructor labels its two commands from the
 * current Theme and listens to them itself, and commandAction copies getString() into the field
 * only when the OK command fires, before handing the screen back to the host.
 */
package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * The phone's own text editor for a TextField: OK writes the text back into the field, both OK and Cancel
 * return to the canvas.
 */
public class TextInputBox extends TextBox implements CommandListener {
    private final WidgetHost host;
    private final TextField field;
    private final javax.microedition.lcdui.Command ok;
    private final javax.microedition.lcdui.Command cancel;

    public TextInputBox(WidgetHost host, TextField field, String title, String text, int maxSize, int constraints) {
        super(title, text, maxSize, constraints);
        this.host = host;
        this.field = field;
        Theme theme = AppController.getTheme();
        this.ok = new javax.microedition.lcdui.Command(theme.getOkLabel(), javax.microedition.lcdui.Command.OK, 1);
        this.cancel = new javax.microedition.lcdui.Command(theme.getCancelLabel(),
                javax.microedition.lcdui.Command.CANCEL, 2);
        addCommand(this.ok);
        addCommand(this.cancel);
        setCommandListener(this);
    }

    public void commandAction(javax.microedition.lcdui.Command command, Displayable displayable) {
        if (command == this.ok) {
            this.field.setText(getString());
        }
        // Runs for Cancel as well as OK, since start() makes the canvas current again and repaints
        // it, so the field shows its new text.
        this.host.start();
    }
}
