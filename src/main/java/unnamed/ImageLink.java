/*
 * An ImageItem that lets the superclass draw the image first, then outlines it with a one-pixel
 * frame when its state is not 0. The frame's left edge is moved back from getX() by the full image
 * width for right alignment, or by half of it for centred alignment.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An image that can be chosen: drawn with a frame when focused (state 1) or pressed (state 2).
 */
public class ImageLink extends ImageItem {
    private byte state = 0;

    public void setState(byte state) {
        this.state = state;
    }

    protected void paintContents(Graphics g, Theme theme, int w, int h, boolean selected) {
        super.paintContents(g, theme, w, h, selected);
        if (this.state != 0 && this.image != null) {
            int[] size = computePreferredSize(theme, w, h);
            int x = getX();
            if (getHorizontalAlignment() == Graphics.HCENTER) {
                x -= size[0] / 2;
            } else if (getHorizontalAlignment() == Graphics.RIGHT) {
                x -= size[0];
            }
            g.setColor(this.state == 2 ? theme.getAccentColor() : theme.getFocusColor());
            g.drawRect(x, this.yOffset, size[0] - 1, size[1] - 1);
        }
    }
}
