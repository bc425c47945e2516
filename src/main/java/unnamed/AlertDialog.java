/*
 * Shows a modal message or list dialog above the ScreenManager's current screen. The setters only
 * store settings, and attachDisplay turns them into a title, menu keys and centered widgets.
 * release returns every setting to its default, so the next dialog starts as INFO with an empty
 * title and no listener or content. OK and cancel both leave through the manager's reloadCurrent,
 * which shows again the screen underneath.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class AlertDialog extends BaseScreen {
    /**
     * Static and shared by every dialog, so a label set on one dialog shows on all of them until
     * release puts the default text back.
     */
    public static Command okCommand = new Command("确定");
    public static Command cancelCommand = new Command("取消");

    private AlertType alertType = AlertType.INFO;
    private ActionListener listener = null;

    private String detailText = null;

    private Vector items = null;

    public static Font messageFont = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public AlertDialog() {
        appTitle = "";
        menu = new Menu(this);
        menu.setCenterKey(okCommand);
    }

    /**
     * OK and cancel behave the same here: each returns to the screen beneath the dialog.
     */
    public void onCommand(Command cmd) {
        if (okCommand == cmd) {
            display.reloadCurrent();
        } else if (cancelCommand == cmd) {
            display.reloadCurrent();
        } else {
            super.onCommand(cmd);
        }
    }

    public void attachDisplay(ScreenManager screenManager) {
        super.attachDisplay(screenManager);
        // showScreen reads this flag right after attachDisplay returns, so turning it off keeps
        // the screen underneath from being pushed onto the history.
        screenManager.setRecordHistory(false);

        if (alertType == AlertType.CONFIRMATION) {
            menu.setRightKey(cancelCommand);
        }

        // The title comes from the alert type only when none was set; release sets it back to ""
        // so the next dialog gets its default again.
        if ("".equals(appTitle)) {
            if (alertType == AlertType.INFO) {
                appTitle = "提示";
            } else if (alertType == AlertType.WARNING) {
                appTitle = "请注意";
            } else if (alertType == AlertType.ERROR) {
                appTitle = "错误";
            } else if (alertType == AlertType.CONFIRMATION) {
                appTitle = "请确认";
            }
        }
        screenManager.setTitle(appTitle);

        if (listener != null) {
            menu.setListener(listener);
        }

        // The text is appended to the same items Vector that setItems stored, after its widgets,
        // so it is measured and centered with them.
        if (detailText != null) {
            TextBlock text = new TextBlock(detailText);
            text.setHorizontalAlignment(Graphics.HCENTER);
            addItem(text);
        }

        if (items != null) {
            int mainHeight = screenManager.getContentHeight();

            // Each widget's preferred height plus one spacing is summed, then the spacing after
            // the last one is taken back; e.g. heights 40 and 60 with spacing 10 give 110, and a
            // 200-pixel content area gets a spacer of (200 - 110) / 2 = 45.
            int totalHeight = 0;
            for (int i = 0; i < items.size(); i++) {
                Widget part = (Widget) items.elementAt(i);
                int partHeight = part.getPreferredComponentSize(AppController.getTheme(), screenManager.getContentWidth(), screenManager
                        .getContentHeight())[1];
                totalHeight += partHeight + screenManager.getSpacing();
            }
            totalHeight -= screenManager.getSpacing();

            // center the items vertically
            int spaceHeight = (mainHeight - totalHeight) / 2;
            screenManager.append(new Spacer(spaceHeight));

            for (int i = 0; i < items.size(); i++) {
                screenManager.append((Widget) items.elementAt(i));
            }
        }
    }

    public void release() {
        setOkLabel("确定");
        setCancelLabel("取消");
        // Removes the cancel key that attachDisplay adds for confirmations.
        menu.setRightKey(null);

        setAlertType(AlertType.INFO);

        setDetailText(null);

        items = null;

        setListener(null);

        setTitle("");
        super.release();
    }

    public void setOkLabel(String label) {
        // Null or empty labels are ignored and keep the current label, which after release is the
        // default.
        if (label == null || "".equals(label)) {
            return;
        }
        okCommand.setLabel(label);
    }

    public void setCancelLabel(String label) {
        if (label == null || "".equals(label)) {
            return;
        }
        cancelCommand.setLabel(label);
    }

    public void setAlertType(AlertType alertType) {
        this.alertType = alertType;
    }

    public void setDetailText(String detailText) {
        this.detailText = detailText;
    }

    /**
     * When setItems was called, this appends to the caller's own Vector.
     */
    private void addItem(Widget item) {
        if (items == null) {
            items = new Vector();
        }
        items.addElement(item);
    }

    public void setItems(Vector items) {
        this.items = items;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        appTitle = title;
    }

}
