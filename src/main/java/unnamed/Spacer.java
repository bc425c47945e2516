package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Empty space of a fixed height between widgets.
 */
public class Spacer extends Widget {
    private final int height;

    public Spacer(int height) {
        this.height = height;
    }

    protected int[] computePreferredSize(Theme theme, int maxWidth, int maxHeight) {
        return new int[] { maxWidth, this.height };
    }

    protected void paintContents(Graphics g, Theme theme, int width, int height, boolean focused) {
        // space only: nothing is drawn
    }
}
