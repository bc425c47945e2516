package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Holds what every screen is drawn with: the MIDlet's Display, the Theme and the WidgetHost on screen.
 */
public class AppController {
    private static AppController instance = null;
    private static Display display = null;
    private static Theme theme = null;
    private static WidgetHost host = null;

    private AppController() {
    }

    public static void init(MIDlet midlet) {
        display = Display.getDisplay(midlet);
        getInstance();
    }

    public static synchronized AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    public static Display getDisplay() {
        return display;
    }

    public static synchronized Theme getTheme() {
        if (theme == null) {
            theme = new Theme();
        }
        return theme;
    }

    public static WidgetHost getWidgetHost() {
        return host;
    }

    static void setWidgetHost(WidgetHost widgetHost) {
        host = widgetHost;
    }

    /**
     * Draws the screen now: repaint and serviceRepaints under AppConfig.lock.
     */
    public void refresh() {
        synchronized (AppConfig.lock) {
            if (host != null) {
                // drawn here, under the lock: a paint() on a thread without it shows this frame
                new RepaintTask(host.canvas).execute();
            }
        }
    }

    public void setBusy(boolean busy) {
        if (host != null) {
            host.setBusy(busy);
        }
    }
}
