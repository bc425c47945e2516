/*
 * Full-screen canvas that feeds device key and pointer input to a WidgetHost and paints that
 * host's content, title bar and command bar. Presses and releases become KeyInputTask objects
 * handed to keyDispatcher, which wraps keyQueue, and a Timer repeats a held key until release,
 * hide or the next press. paint draws directly only on a thread holding AppConfig.lock; otherwise
 * it shows the frame left by paintFrame or hands a RepaintTask to repaintDispatcher. Both queue
 * threads start in the constructor.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends Canvas {
    private final WidgetHost root;
    private Timer repeatTimer = null;
    private byte[] emptyBytes = new byte[0];
    private KeyRepeatTask repeatTask = null;
    TaskThread repaintQueue = new TaskThread();
    PendingTask repaintDispatcher = new PendingTask(repaintQueue);
    TaskThread keyQueue = new TaskThread();
    PendingTask keyDispatcher = new PendingTask(keyQueue);
    private static boolean isRim;
    private static boolean isJ9;
    private static boolean isIntentPlatform;
    // the last frame drawn under the lock, for a paint() that runs on a thread without it
    private Image frame = null;
    private boolean frameReady = false;

    static WidgetHost rootOf(GameCanvas canvas) {
        return canvas.root;
    }

    public GameCanvas(WidgetHost root) {
        this.keyQueue.start();
        this.repaintQueue.start();
        this.root = root;
        setFullScreenMode(true);
    }

    /**
     * Synchronized on the canvas like the scheduling block in keyPressed, so repeatTimer and
     * repeatTask are cleared or set as a pair.
     */
    private synchronized void cancelRepeat() {
        if (this.repeatTimer != null) {
            this.repeatTimer.cancel();
            this.repeatTimer = null;
            this.repeatTask = null;
        }
    }

    protected void keyPressed(int keyCode) {
        cancelRepeat();

        keyCode = mapKey(keyCode);
        if (keyCode == Integer.MAX_VALUE) {
            return;
        }
        if ((this.repeatTimer != null) && (this.repeatTask != null) && (this.repeatTask.getKeyCode() != keyCode)) {
            return;
        }

        // The press goes out at once with no release (Integer.MIN_VALUE). The held key then
        // repeats after 300 ms and every 100 ms when AppConfig.slowKeyRepeat is set, otherwise at
        // once and every 50 ms.
        this.keyDispatcher.setPending(new KeyInputTask(this, keyCode, Integer.MIN_VALUE));
        synchronized (this) {
            this.repeatTask = new KeyRepeatTask(this, keyCode);
            this.repeatTimer = new Timer();
            this.repeatTimer.schedule(this.repeatTask, AppConfig.slowKeyRepeat ? 300L : 0L,
                AppConfig.slowKeyRepeat ? 100L : 50L);
        }
    }

    protected void keyReleased(int keyCode) {
        if (this.repeatTimer == null) {
            return; // its press went to another screen (the text editor's OK/Cancel): not a key for this canvas
        }
        int key = mapKey(keyCode);
        // A release of a different key than the one repeating is dropped, and the repeat keeps
        // running.
        if ((this.repeatTimer != null) && (this.repeatTask != null) && (this.repeatTask.getKeyCode() != key)) {
            return;
        }
        cancelRepeat();
        if (key == Integer.MAX_VALUE) {
            return;
        }

        int press = Integer.MIN_VALUE;
        // Reading pending and setting the combined task both happen under keyDispatcher.lock, so
        // they act as one step for any code that takes that lock.
        synchronized (this.keyDispatcher.lock) {
            // a press not handled yet goes with its release, so that a quick press and release keeps both
            if (this.keyDispatcher.pending instanceof KeyInputTask) {
                press = ((KeyInputTask) this.keyDispatcher.pending).pressedKey;
            }
            this.keyDispatcher.setPending(new KeyInputTask(this, press, key));
        }
    }

    // Integer.MAX_VALUE marks a key that is ignored
    private int mapKey(int key) {
        // Where microedition.platform contains "intent", key 13 becomes -8, the same code a FIRE
        // game action yields below.
        if (isIntentPlatform && key == 13) {
            return -8;
        }
        // Codes above 6 pass through unchanged, as does any code for which getGameAction throws.
        if (key > 6) {
            return key;
        }
        int gameAction;
        try {
            gameAction = getGameAction(key);
        } catch (Exception e) {
            return key;
        }
        if (gameAction != 0) {
            // Game actions are negated: UP (1) becomes -1 and DOWN (6) becomes -6, the codes
            // ItemListView pages on.
            return -1 * gameAction;
        }
        // Without a game action, -6, -21 and -1 become -21, and -7 and -8 become -22. -22 becomes
        // Integer.MIN_VALUE, the value keyReleased uses for no press, and every other code is
        // ignored.
        if ((key == -6) || (key == -21) || (key == -1)) {
            return -21;
        }
        if (key == -7) {
            return -22;
        }
        if (key == -22) {
            return Integer.MIN_VALUE;
        }
        if (key == -8) {
            return -22;
        }
        return Integer.MAX_VALUE;
    }

    protected void pointerPressed(int x, int y) {
        Theme theme = AppController.getTheme();
        boolean processed = false;

        // An expanded command bar takes every press, while a collapsed one takes only presses
        // below the content plus one row, e.g. below y = 280 for content height 260 and row height
        // 20.
        if (this.root.hasCommandBar()) {
            if (this.root.commandBar.isExpanded()) {
                this.root.commandBar.onPointerMoved(x, y);
                processed = true;
            } else if (y > this.root.getContentHeight() + theme.getRowHeight()) {
                this.root.commandBar.onPointerMoved(x, y);
                processed = true;
            }
        }

        boolean hasTitle = this.root.hasTitleBar();
        // A press on the title row is consumed and reaches nothing.
        if ((!processed) && (hasTitle) && (y < theme.getRowHeight())) {
            processed = true;
        }

        if (!processed) {
            // Content coordinates start under the title: with row height 20, a tap at y = 50
            // reaches the root as y = 30.
            int contentY = y;
            if (hasTitle) {
                contentY -= theme.getRowHeight();
            }
            this.root.pointerPressed(x, contentY);
        }

        super.pointerPressed(x, y);
    }

    protected void pointerDragged(int x, int y) {
        int contentY = y;
        // Drags and releases skip the command bar and title checks and always go to the root,
        // shifted by the title row.
        if (this.root.hasTitleBar()) {
            contentY -= AppController.getTheme().getRowHeight();
        }

        this.root.pointerDragged(x, contentY);
        super.pointerDragged(x, y);
    }

    protected void pointerReleased(int x, int y) {
        int contentY = y;
        if (this.root.hasTitleBar()) {
            contentY -= AppController.getTheme().getRowHeight();
        }

        this.root.pointerReleased(x, contentY);
        super.pointerReleased(x, y);
    }

    protected void hideNotify() {
        // Stops the repeat so a held key does not keep firing while the canvas is hidden.
        cancelRepeat();
        super.hideNotify();
    }

    protected void paint(Graphics graphics) {
        // fails unless the current thread holds the lock; then the repaint is queued instead
        try {
            AppConfig.lock.notifyAll();
        } catch (Exception e) {
            // A ready frame is drawn once and then marked used, so the next paint without the lock
            // queues a fresh repaint.
            if (this.frameReady) {
                this.frameReady = false;
                graphics.drawImage(this.frame, 0, 0, Graphics.TOP | Graphics.LEFT);
                return;
            }
            RepaintTask repaintTask = new RepaintTask(this);
            this.repaintDispatcher.setPending(repaintTask);
            return;
        }

        paintScreen(graphics);
    }

    // the screen has changed: the frame drawn before is stale
    void invalidateFrame() {
        this.frameReady = false;
    }

    // draws the screen into the frame image; the caller holds the lock
    void paintFrame() {
        // Recreated whenever the canvas size no longer matches, so the frame always covers the
        // whole canvas.
        if (this.frame == null || this.frame.getWidth() != getWidth() || this.frame.getHeight() != getHeight()) {
            this.frame = Image.createImage(getWidth(), getHeight());
        }
        paintScreen(this.frame.getGraphics());
        this.frameReady = true;
    }

    public void paintScreen(Graphics graphics) {
        try {
            Theme theme = AppController.getTheme();
            int width = getWidth();
            int height = getHeight();
            int titleHeight = 0;
            int iconHeight = 0;
            String title = null;
            int saveClipX = graphics.getClipX();
            int saveClipY = graphics.getClipY();
            int saveClipWidth = graphics.getClipWidth();
            int saveClipHeight = graphics.getClipHeight();

            // Outside full-screen mode the title row and command bar are cut from the content
            // area: a 320-pixel canvas with row height 20 and item height 40 leaves 260 pixels,
            // drawn from y = 20.
            if (!this.root.isFullScreen()) {
                title = this.root.getTitle();

                if (this.root.hasTitleBar()) {
                    titleHeight = theme.getRowHeight();
                }
                if (this.root.hasCommandBar()) {
                    iconHeight = theme.getItemHeight();
                }

                height = height - titleHeight - iconHeight;
                graphics.translate(0, titleHeight);
                graphics.clipRect(0, 0, width, height);
            }

            if (WidgetHost.intersectsClip(graphics, 0, 0, width, height)) {
                this.root.paintBackground(graphics);
                graphics.setFont(theme.getSmallFont());
                graphics.setColor(theme.getLightColor());
                this.root.paintContent(graphics);
            }

            graphics.translate(0, -titleHeight);
            graphics.setClip(saveClipX, saveClipY, saveClipWidth, saveClipHeight);
            int bottomY;
            if ((titleHeight > 0) && (WidgetHost.intersectsClip(graphics, 0, 0, width, titleHeight))) {
                graphics.clipRect(0, 0, width, titleHeight);
                this.root.paintTitleBar(graphics, title, width, titleHeight);
                graphics.setClip(saveClipX, saveClipY, saveClipWidth, saveClipHeight);
            }

            if (iconHeight > 0) {
                bottomY = getHeight() - iconHeight;
                if (WidgetHost.intersectsClip(graphics, 0, bottomY, width, iconHeight)) {
                    graphics.translate(0, bottomY);
                    graphics.clipRect(0, 0, width, iconHeight);
                    graphics.setColor(theme.getCommandBarColor());
                    graphics.fillRect(0, 0, width, iconHeight);
                    this.root.paintCommandBar(graphics, width, iconHeight);
                    graphics.translate(0, -bottomY);
                    graphics.setClip(saveClipX, saveClipY, saveClipWidth, saveClipHeight);
                }
            }
        } catch (Throwable e) {
        }
    }

    static {
        // These flags are set once when the class loads. isRim and isJ9 depend on whether the
        // named classes can be loaded, and isIntentPlatform on a case-insensitive search of
        // microedition.platform, which may be null.
        String platform = System.getProperty("microedition.platform");

        try {
            Class.forName("net.rim.device.api.ui.UiApplication");
            isRim = true;
        } catch (Throwable e) {
            isRim = false;
        }
        try {
            Class.forName("java.lang.J9VMInternals");
            isJ9 = true;
        } catch (Throwable e) {
            isJ9 = false;
        }

        if (platform != null && platform.toLowerCase().indexOf("intent") > -1) {
            isIntentPlatform = true;
        } else {
            isIntentPlatform = false;
        }
    }
}
