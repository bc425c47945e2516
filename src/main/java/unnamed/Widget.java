/*
 * Subclasses supply paintContents and computePreferredSize, and the final paint and
 * getPreferredComponentSize wrap them. paint records the host and box of the latest draw and hands
 * paintContents a translated, clipped Graphics with theme defaults, which it restores afterwards.
 * setVisible fires onActivated or onDeactivated only when the flag actually changes, and refresh
 * uses the recorded box to repaint just that area. By default the key hooks report the key as
 * unhandled and the pointer hooks do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base class for all visual components. Handles painting, layout, sizing, visibility, and input dispatch.
 */
public abstract class Widget {
    private int horizontalAlignment = Graphics.LEFT;
    private boolean visible;
    /**
     * Host from the most recent paint; null until the widget is first painted.
     */
    private WidgetHost owner;
    /**
     * Box from the last paint, in the caller's coordinates; resetBounds sets it to zero.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    protected Command listener;

    public final void paint(Graphics g, Theme theme, WidgetHost host, int drawX, int drawY, int containerWidth, int containerHeight, boolean pressed) {
        // Invisible widgets are skipped entirely, so their owner and box keep the values from an
        // earlier paint.
        if (!this.isVisible()) return;
        this.owner = host;
        this.x = drawX;
        this.y = drawY;
        this.width = containerWidth;
        this.height = containerHeight;
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
        g.translate(drawX, drawY);
        // Coordinates in paintContents start at 0,0, and drawing is limited to the widget's box.
        g.clipRect(0, 0, containerWidth, containerHeight);
        int savedColor = g.getColor();
        g.setColor(theme.getLightColor());
        Font savedFont = g.getFont();
        g.setFont(theme.getSmallFont());
        int savedStroke = g.getStrokeStyle();
        g.setStrokeStyle(Graphics.SOLID);
        this.paintContents(g, theme, containerWidth, containerHeight, pressed);
        // The translation is undone before the clip is restored, because setClip takes coordinates
        // in the currently translated space.
        g.translate(-drawX, -drawY);
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
        g.setColor(savedColor);
        g.setFont(savedFont);
        g.setStrokeStyle(savedStroke);
    }

    protected abstract void paintContents(Graphics g, Theme theme, int width, int height, boolean pressed);

    public final int[] getPreferredComponentSize(Theme theme, int maxWidth, int maxHeight) {
        int[] result = this.computePreferredSize(theme, maxWidth, maxHeight);
        // Rejects subclass results that are null or are not exactly a width and height pair.
        if (result == null || result.length != 2) {
            throw new RuntimeException(this.getClass().getName() + ".getPreferredComponentSize must return an array of length 2");
        }
        return result;
    }

    protected abstract int[] computePreferredSize(Theme theme, int maxWidth, int maxHeight);

    public boolean isContainer() {
        return false;
    }

    public boolean isFocusable() {
        return false;
    }

    public boolean isSelectable() {
        return false;
    }

    public void setListener(Command callback) {
        this.listener = callback;
    }

    public void onShow() {}

    public void onHide() {}

    public WidgetHost getOwner() {
        return this.owner;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getHorizontalAlignment() {
        return this.horizontalAlignment;
    }

    public void setHorizontalAlignment(int alignment) {
        if (alignment == Graphics.LEFT || alignment == Graphics.HCENTER || alignment == Graphics.RIGHT) {
            this.horizontalAlignment = alignment;
        } else {
            throw new IllegalArgumentException("setHorizontalAlignment only takes Graphics.LEFT, HCENTER, or RIGHT");
        }
    }

    public void setVisible(boolean visible) {
        // Calling again with the current value fires neither hook.
        if (this.visible != visible) {
            this.visible = visible;
            if (visible) {
                this.onActivated();
            } else {
                this.onDeactivated();
            }
        }
    }

    public boolean isVisible() {
        return this.visible;
    }

    protected void onActivated() {}

    protected void onDeactivated() {}

    protected void resetBounds() {
        // Only a LayoutHost owner is told to relay out; other owners just see the zeroed box.
        if (this.owner != null && this.owner instanceof LayoutHost) {
            ((LayoutHost)this.owner).invalidateLayout();
        }
        this.height = 0;
        this.width = 0;
        this.y = 0;
        this.x = 0;
    }

    public void refresh() {
        if (this.isVisible() && this.owner != null) {
            // A height of 0 means the widget was never painted or was reset, so the whole owner is
            // repainted instead of a region.
            if (this.height != 0) {
                this.owner.repaintArea(this.x, this.y, this.width, this.height);
            } else {
                this.owner.repaint();
            }
        }
    }

    public boolean onKeyPressed(int keyCode) {
        return false;
    }

    public boolean onKeyReleased(int keyCode) {
        return false;
    }

    public boolean onKeyRepeated(int keyCode) {
        return false;
    }

    public void onPointerPressed(int x, int y) {}

    public void onPointerDragged(int x, int y) {}

    public void onPointerReleased(int x, int y) {}

    /**
     * Draws an outline covering width-1 by height-1 pixels, in one colour when pressed and another
     * otherwise. Because radius is at most 5, radius/2 is at most 2, so the returned inset is
     * always 2.
     */
    protected static int drawFrame(Graphics g, Theme theme, int x, int y, int width, int height, boolean pressed) {
        int radius = Math.min(height / 4, 5);
        if (pressed) {
            g.setColor(8765183);
            g.drawRect(x, y, width - 2, height - 2);
        } else {
            g.setColor(2914476);
            g.drawRect(x, y, width - 2, height - 2);
        }
        return Math.max(2, radius / 2);
    }
}
