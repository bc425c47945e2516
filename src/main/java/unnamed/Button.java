/*
 * A push button sized to its bold small-font label plus padding, drawn as a gradient-filled
 * rounded box. A key -8 press or a pointer press only arms it; the matching release disarms it and
 * calls the ButtonListener, so a press alone never fires.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A push button: FIRE or a tap hands it to its ButtonListener.
 */
public class Button extends Widget {
    private static final int PADDING = 4;
    private final String label;
    private ButtonListener buttonListener = null;
    private boolean pressed = false;

    public Button(String label) {
        this.label = label;
    }

    public void setListener(ButtonListener listener) {
        this.buttonListener = listener;
    }

    public boolean isContainer() {
        return true;
    }

    public boolean isFocusable() {
        return true;
    }

    protected int[] computePreferredSize(Theme theme, int maxWidth, int maxHeight) {
        Font font = theme.getBoldSmallFont();
        // Four paddings across and two down: a label 40 px wide in a 12 px font gives 56 by 20.
        return new int[] { font.stringWidth(this.label) + PADDING * 4, font.getHeight() + PADDING * 2 };
    }

    protected void paintContents(Graphics g, Theme theme, int width, int height, boolean focused) {
        Font font = theme.getBoldSmallFont();
        // Worked out from the label, not the laid-out width, so the box keeps its preferred width;
        // centred in a 100 px slot it starts at x = (100 - 56) / 2 = 22.
        int buttonWidth = font.stringWidth(this.label) + PADDING * 4;
        int x = 0;
        if (getHorizontalAlignment() == Graphics.HCENTER) {
            x = (width - buttonWidth) / 2;
        } else if (getHorizontalAlignment() == Graphics.RIGHT) {
            x = width - buttonWidth;
        }
        // The gradient factor is 0.2 while pressed and 0.8 otherwise, which is the only visual
        // sign of a press.
        Theme.fillGradient(g, x, 0, buttonWidth, height - 1, true, Theme.GRADIENT_END[0], Theme.GRADIENT_END[1],
                this.pressed ? 0.2d : 0.8d);
        g.setColor(focused ? theme.getFocusColor() : theme.getBorderColor());
        g.drawRoundRect(x, 0, buttonWidth - 1, height - 1, PADDING * 2, PADDING * 2);
        g.setFont(font);
        g.setColor(theme.getHighlightTextColor());
        g.drawString(this.label, x + buttonWidth / 2, PADDING, Graphics.TOP | Graphics.HCENTER);
    }

    public boolean onKeyPressed(int keyCode) {
        if (keyCode == -8) {
            this.pressed = true;
            return true;
        }
        return false;
    }

    public boolean onKeyReleased(int keyCode) {
        // A release fires only after this button saw the press, so a stray release does nothing.
        if (keyCode == -8 && this.pressed) {
            this.pressed = false;
            if (this.buttonListener != null) {
                this.buttonListener.buttonPressed(this);
            }
            return true;
        }
        return false;
    }

    public void onPointerPressed(int x, int y) {
        this.pressed = true;
    }

    /**
     * The release position is not checked, so any release after a press fires.
     */
    public void onPointerReleased(int x, int y) {
        if (this.pressed) {
            this.pressed = false;
            if (this.buttonListener != null) {
                this.buttonListener.buttonPressed(this);
            }
        }
    }
}
