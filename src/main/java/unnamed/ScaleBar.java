/*
 * Draws a vertical gauge: a bar outline filled from the top in proportion to distance out of 300,
 * with optional labels beside it. setDistance stores the value and calls resetBounds; the other
 * setters only store values read at the next paint.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScaleBar extends Widget {
    private int distance = 0;
    private String minLabel = "0m";
    private String maxLabel = "300m";
    private int barColor = 0x2A8502;
    private int fillColor = 0x91ED00;
    private int textColor = 0xB8CED6;

    private Font labelFont = Font.getFont(0, 0, 8);
    private boolean showLabels = false;
    private byte labelSide = 0;

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public void setDistance(int d) {
        distance = d;
        resetBounds();
    }

    public void setBarColor(int c) {
        barColor = c;
    }

    public void setFillColor(int c) {
        fillColor = c;
    }

    public void setTextColor(int c) {
        textColor = c;
    }

    protected int[] computePreferredSize(Theme t, int maxW, int maxH) {
        // Width is the 20-pixel bar column minus 7 plus the max label's width, matching labels
        // drawn at x=13; height is the 57-pixel bar plus one font line.
        return new int[] {20 + labelFont.stringWidth(maxLabel) - 7, 57 + labelFont.getHeight()};
    }

    protected void paintContents(Graphics g, Theme t, int w, int h,
            boolean selected) {
        int offset = 0;
        // With labelSide 1 the labels go on the left, so the bar shifts right by the max label's
        // width plus a 4-pixel gap.
        if (labelSide == 1) {
            offset = labelFont.stringWidth(maxLabel) + 4;
        }

        g.setColor(barColor);
        g.drawRect(offset, 0, 9, 57);

        if (distance < 300) {
            // Scales distance into the 57-pixel bar: 150 gives 28, and 300 or more draws no fill.
            int k = (int) ( (57.) * (distance / 300.));
            g.setColor(fillColor);
            g.fillRect(offset + 1, 1, 8, k);
        }

        if (showLabels) {
            Font oldFont = g.getFont();
            g.setFont(labelFont);
            g.setColor(textColor);

            if (labelSide == 1) {
                // Right-aligning against the max label's width makes both labels end at the same
                // x.
                g.drawString(minLabel,
                        labelFont.stringWidth(maxLabel)
                        - labelFont.stringWidth(minLabel), -2,
                        Graphics.LEFT | Graphics.TOP);
                g.drawString(maxLabel, 0, 61, Graphics.LEFT | Graphics.BOTTOM);
            } else {
                g.drawString(minLabel, 20 - 7, -2, Graphics.LEFT | Graphics.TOP);
                g.drawString(maxLabel, 20 - 7, 61, Graphics.LEFT | Graphics.BOTTOM);
            }

            // Restores the caller's font so later painting is unaffected.
            g.setFont(oldFont);
        }
    }
}
