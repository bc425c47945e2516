/*
 * A soft-key command that is also drawn as one row of a ScrollMenu pop-up: computePreferredSize
 * sizes the row from the small font. paintContents fills the row black, then draws either a
 * divider line or the label, with a selection fill and a sub-menu arrow. addChild creates the
 * sub-menu only when the first child is added, so hasSubMenu checks both that the menu exists and
 * that it has items. In this class the enabled, highlighted and selected flags only choose
 * colours.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A command of the soft-key bar (Menu) and its pop-up list (ScrollMenu): a label that can be disabled,
 * shown pressed, and may hold a sub-menu of further commands. Drawn as one row of the pop-up list;
 * the label "-" is a divider.
 */
public class Command extends Widget {
    /**
     * Inner margin in pixels: half of it sits above the label, and it also sets the arrow tip's
     * distance from the right edge.
     */
    private static final int PADDING = 4;

    private String label;
    private boolean enabled = true;
    private boolean highlighted = false;
    private ScrollMenu subMenu = null;

    public Command(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void addChild(Command child) {
        if (this.subMenu == null) {
            this.subMenu = new ScrollMenu();
        }
        this.subMenu.addItem(child);
    }

    public boolean hasSubMenu() {
        return this.subMenu != null && this.subMenu.itemCount() > 0;
    }

    public ScrollMenu getSubMenu() {
        return this.subMenu;
    }

    private boolean isDivider() {
        return "-".equals(this.label);
    }

    protected int[] computePreferredSize(Theme theme, int maxWidth, int maxHeight) {
        Font font = theme.getSmallFont();
        if (isDivider()) {
            // A divider row is a fixed 8 x 5 pixels, whatever the font.
            return new int[] { PADDING * 2, PADDING + 1 };
        }
        int width = font.stringWidth(this.label) + PADDING * 2;
        if (hasSubMenu()) {
            // Room for the sub-menu arrow: with a 16-pixel font the row widens by 8 + 4 = 12
            // pixels.
            width += font.getHeight() / 2 + PADDING;
        }
        return new int[] { width, font.getHeight() + PADDING };
    }

    protected void paintContents(Graphics g, Theme theme, int width, int height, boolean selected) {
        g.setColor(0x000000);
        // The fill starts at x = 1, so the first pixel column is left unpainted.
        g.fillRect(1, 0, width - 1, height);
        if (isDivider()) {
            g.setColor(theme.getDividerColor());
            g.drawLine(PADDING, height / 2, width - PADDING, height / 2);
            return;
        }
        if (selected) {
            // A highlighted command shows the accent colour instead of the normal selection colour
            // when it is selected.
            g.setColor(this.highlighted ? theme.getAccentColor() : theme.getSelectionColor());
            g.fillRect(1, 0, width - 1, height);
        }
        Font font = theme.getSmallFont();
        g.setFont(font);
        if (!this.enabled) {
            g.setColor(theme.getBorderColor());
        } else if (selected) {
            g.setColor(theme.getHighlightTextColor());
        } else {
            g.setColor(theme.getLightColor());
        }
        g.drawString(this.label, PADDING, PADDING / 2, Graphics.TOP | Graphics.LEFT);
        if (hasSubMenu()) {
            // The right-pointing triangle is font height / 4 deep and twice that tall: with a
            // 16-pixel font it is 4 pixels deep and 8 tall.
            int size = font.getHeight() / 4;
            int x = width - PADDING;
            int y = height / 2;
            g.fillTriangle(x, y, x - size, y - size, x - size, y + size);
        }
    }
}
