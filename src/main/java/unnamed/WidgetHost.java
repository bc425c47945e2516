/*
 * Holds a screen's state (an optional title, an optional soft-key menu, a background image and a
 * busy flag) and turns each change into a canvas repaint. Subclasses paint the content and take
 * the six key and pointer events, while the painting helpers here draw the parts around it. While
 * busy, both bars drop out, so hasTitleBar, hasCommandBar and getContentHeight all describe a
 * full-screen layout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The root behind the GameCanvas: title bar, content, soft-key bar (commandBar), background, and the key and
 * pointer events the canvas passes on. LayoutHost lays out and drives the content.
 */
public abstract class WidgetHost {
    public Menu commandBar = null;
    protected final GameCanvas canvas;
    private final TitleBar titleBar;
    private String title = null;
    private Image background = null;
    private boolean busy = false;

    public WidgetHost() {
        this.canvas = new GameCanvas(this);
        Theme theme = AppController.getTheme();
        this.titleBar = new TitleBar(this.canvas.getWidth(), theme.getRowHeight(), theme);
        // Registers itself with AppController once the canvas and title bar exist; the title bar
        // is sized once, from the canvas width at this moment and the theme's row height.
        AppController.setWidgetHost(this);
    }

    /**
     * Shows the canvas on the display.
     */
    public void start() {
        // With no display set, the canvas is not made current, but a repaint is still requested.
        if (AppController.getDisplay() != null) {
            AppController.getDisplay().setCurrent(this.canvas);
        }
        repaint();
    }

    public int getCanvasWidth() {
        return this.canvas.getWidth();
    }

    public int getCanvasHeight() {
        return this.canvas.getHeight();
    }

    public int getWidth() {
        return getCanvasWidth();
    }

    public int getHeight() {
        return getCanvasHeight();
    }

    /**
     * Height of the content between the title bar and the soft-key bar.
     */
    public int getContentHeight() {
        // Example: a 320-pixel canvas with row height 30 and item height 40 gives 250 with both a
        // title and a menu, and 320 while busy.
        Theme theme = AppController.getTheme();
        int height = getHeight();
        if (hasTitleBar()) {
            height -= theme.getRowHeight();
        }
        if (hasCommandBar()) {
            height -= theme.getItemHeight();
        }
        return height;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
        this.titleBar.setTitle(title);
    }

    public void setMenu(Menu menu) {
        this.commandBar = menu;
        repaint();
    }

    public void setBackground(Image background) {
        this.background = background;
        repaint();
    }

    /**
     * A busy screen (the splash) is drawn full screen, without title and soft-key bar.
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
        repaint();
    }

    public boolean isFullScreen() {
        return this.busy;
    }

    public boolean hasTitleBar() {
        return this.title != null && !this.busy;
    }

    public boolean hasCommandBar() {
        return this.commandBar != null && !this.busy;
    }

    public void setMenuOpen(boolean open) {
        // Only closing collapses the menu; opening just repaints.
        if (!open && this.commandBar != null) {
            this.commandBar.collapse();
        }
        repaint();
    }

    public void repaint() {
        this.canvas.invalidateFrame();
        this.canvas.repaint();
    }

    /**
     * Repaints an area given in content coordinates.
     */
    public void repaintArea(int x, int y, int width, int height) {
        // Only y is shifted: with a title row of 30, content y 10 becomes canvas y 40, while x
        // passes unchanged.
        int top = hasTitleBar() ? AppController.getTheme().getRowHeight() : 0;
        this.canvas.invalidateFrame();
        this.canvas.repaint(x, y + top, width, height);
    }

    public void flush() {
        this.canvas.serviceRepaints();
    }

    public void invalidate(boolean now) {
        repaint();
        // serviceRepaints blocks until pending paints are done, so with now set this returns after
        // the frame is drawn.
        if (now) {
            flush();
        }
    }

    public void paintBackground(Graphics g) {
        AppController.getTheme().fillClipBackground(g);
        if (this.background != null) {
            g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public abstract void paintContent(Graphics g);

    public void paintTitleBar(Graphics g, String title, int width, int height) {
        this.titleBar.paint(g);
    }

    public void paintCommandBar(Graphics g, int width, int height) {
        // Needs a menu set; hasCommandBar() tells whether one is and the screen is not busy.
        this.commandBar.paintBar(g, width, height);
    }

    public abstract void keyPressed(int keyCode);

    public abstract void keyReleased(int keyCode);

    public abstract void keyRepeated(int keyCode);

    public abstract void pointerPressed(int x, int y);

    public abstract void pointerDragged(int x, int y);

    public abstract void pointerReleased(int x, int y);

    public static boolean intersectsClip(Graphics g, int x, int y, int width, int height) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        // Edges are exclusive: with the clip at x 0 and width 100, a rectangle starting at x 100
        // does not count.
        return x < clipX + g.getClipWidth() && x + width > clipX && y < clipY + g.getClipHeight()
                && y + height > clipY;
    }
}
