/*
 * A full-width rule 6 pixels high, drawn as two lines: a divider-colour line at y = 2, with a
 * shadow-colour line just below it at y = 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A horizontal rule between widgets.
 */
public class Separator extends Widget {
    private static final int HEIGHT = 6;

    protected int[] computePreferredSize(Theme theme, int maxWidth, int maxHeight) {
        return new int[] { maxWidth, HEIGHT };
    }

    protected void paintContents(Graphics g, Theme theme, int width, int height, boolean focused) {
        g.setColor(theme.getDividerColor());
        g.drawLine(0, HEIGHT / 2 - 1, width - 1, HEIGHT / 2 - 1);
        g.setColor(theme.getShadowColor());
        g.drawLine(0, HEIGHT / 2, width - 1, HEIGHT / 2);
    }
}
