/*
 * Holds the application's fonts, fixed colors, labels and sizes, and draws shared decorations: a
 * background that fills the clip, a translucent scroll bar with a gradient thumb, and a general
 * two-color gradient. All fonts are created once, from the device default font's face, in either
 * small or default size. The scroll bar combines drawShadow, two one-pixel edge lines and
 * drawGradientBar, which calls fillGradient with the GRADIENT_END pair.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Theme {
    public static final int[] GRADIENT_START = {1729950, 542842};
    public static final int[] GRADIENT_END = {6186608, 7305346};
    private final Font smallFont;
    private final Font smallBoldFont;
    private final Font boldFont;
    private final Font plainFont;
    private final Font boldSmallFont;
    private final Font titleFont;
    private final Font boldDefaultFont;

    public Theme() {
        Font f = Font.getDefaultFont();
        int face = f.getFace();
        int size = f.getSize();
        this.smallFont = Font.getFont(face, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // boldFont, smallBoldFont, boldSmallFont and titleFont all use the same face, bold style
        // and small size.
        this.boldFont = Font.getFont(face, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.smallBoldFont = Font.getFont(face, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.plainFont = Font.getFont(face, Font.STYLE_PLAIN, size);
        this.boldSmallFont = Font.getFont(face, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.titleFont = Font.getFont(face, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.boldDefaultFont = Font.getFont(face, Font.STYLE_BOLD, size);
    }

    public Font getSmallFont() {
        return this.smallFont;
    }

    public Font getBoldFont() {
        return this.boldFont;
    }

    public Font getSmallBoldFont() {
        return this.smallBoldFont;
    }

    public Font getTitleFont() {
        return this.titleFont;
    }

    public int getLightColor() {
        return 16777215;
    }

    public int getWhiteColor() {
        return 16777215;
    }

    public int getBorderColor() {
        return 5723991;
    }

    public int getHighlightTextColor() {
        return getWhiteColor();
    }

    public int getBackgroundColor() {
        return 16777215;
    }

    public int getSelectionColor() {
        return 33023;
    }

    public int getShadowColor() {
        return 2239032;
    }

    public String getOkLabel() {
        return "确定";
    }

    public String getCancelLabel() {
        return "取消";
    }

    public int getDividerColor() {
        return 2434341;
    }

    public int getTransparentColor() {
        return 0;
    }

    public int getCommandBarColor() {
        return 128;
    }

    public int getFocusColor() {
        return 33023;
    }

    public int getTextColor() {
        return 3026478;
    }

    public int getAccentColor() {
        return 7637668;
    }

    public int getWarningColor() {
        return 10140094;
    }

    public int getRowHeight() {
        return 24;
    }

    public int getItemHeight() {
        return 27;
    }

    public void fillClipBackground(Graphics g) {
        int bg = getBackgroundColor();
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.setColor(bg);
        g.fillRect(cx, cy, cw, ch);
    }

    public void drawScrollBar(Graphics g, int x, int y, int w, int h, int pos, int total) {
        int barSize = getScrollBarWidth();
        int bx = (x + w) - barSize;
        int by = y;
        drawShadow(g, bx, y, barSize, h);
        int[] shadowColor = {855638015};
        // With a scan length of 0, drawRGB reuses the single pixel for every row, so each of these
        // calls draws a one-pixel vertical line of height h.
        g.drawRGB(shadowColor, 0, 0, bx, by, 1, h, true);
        g.drawRGB(shadowColor, 0, 0, bx + barSize, by, 1, h, true);
        int remaining = total - h;
        // Thumb length is h scaled by the visible share h/total, but at least twice the bar width:
        // h 100 and total 400 give max(25, 20) = 25.
        int block = Math.max((int) MathUtil.round(h * (((double) h) / total)), 2 * barSize);
        int half = block / 2;
        // The thumb centre moves from by+half toward by+h-half as pos goes from 0 to remaining.
        // With half 12 and pos 150 of 300, round(0.5*76) = 38, so the thumb top is at by+38.
        drawGradientBar(g, bx, ((by + half) + ((int) MathUtil.round((((double) pos) / remaining) * (h - (2 * half))))) - half, barSize, block);
    }

    protected void drawShadow(Graphics g2, int x, int y, int w, int h) {
        // Builds one row of w pixels; with scan length 0, drawRGB repeats it for all h rows and
        // blends it using its alpha.
        int[] colors = new int[w];
        for (int j = 0; j < colors.length; j++) {
            colors[j] = 285212671;
        }
        g2.drawRGB(colors, 0, 0, x, y, w, h, true);
    }

    protected void drawGradientBar(Graphics g, int x, int y, int w, int h) {
        fillGradient(g, x, y, w, h, false, GRADIENT_END[0], GRADIENT_END[1], 0.8d);
    }

    public int getScrollBarWidth() {
        return 10;
    }

    public static void fillGradient(Graphics g, int x, int y, int w, int h, boolean direction, int startColor, int endColor, double alpha) {
        // Splits each color into its top, middle and low bytes, shifting each one down to the
        // range 0 to 255.
        int startR = (startColor & 16711680) >> 16;
        int startG = (startColor & 65280) >> 8;
        int startB = startColor & 255;
        int endR = (endColor & 16711680) >> 16;
        int endG = (endColor & 65280) >> 8;
        int endB = endColor & 255;
        // With direction true, the loop steps down the height drawing horizontal lines; with
        // false, it steps across the width drawing vertical lines.
        int length = direction ? h : w;
        for (int i = 0; i < length; i++) {
            // The start color's weight t is |alpha - i/length|. With alpha 0.8 and length 10, t is
            // 0.8 at i=0, drops to 0 at i=8 (pure end color), and rises to 0.1 at i=9.
            double t = Math.abs(alpha - (((double) i) / ((double) length)));
            g.setColor((int) ((startR * t) + (endR * (1.0d - t))), (int) ((startG * t) + (endG * (1.0d - t))), (int) ((startB * t) + (endB * (1.0d - t))));
            if (direction) {
                g.drawLine(x, y + i, x + w, y + i);
            } else {
                g.drawLine(x + i, y, x + i, y + h);
            }
        }
    }

    public Font getBoldSmallFont() {
        return this.boldSmallFont;
    }

    public Font getPlainFont() {
        return this.plainFont;
    }
}
