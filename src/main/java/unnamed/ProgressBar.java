/*
 * A widget that draws an optional centred message. Under it, it draws either a filled bar, when
 * maxValue is above 0, or a ring of 12 arcs in which the arc at index frame is lit. While the
 * widget is active, a Timer runs RefreshTask every 100 ms; the static getFrame and setFrame
 * accessors expose the frame to code outside the class. onActivated and onDeactivated are
 * synchronized and check the timer field, so only one timer runs at a time.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

/**
 * A message over a progress bar (value of maxValue); with no maxValue a spinning wheel of 12 frames
 * (RefreshTask) shows that the work goes on.
 */
public class ProgressBar extends Widget {
    private static final int BAR_HEIGHT = 10;
    private static final int FRAMES = 12;

    private final TextBlock message = new TextBlock();
    private int maxValue = 0;
    private int value = 0;
    private int frame = 0;
    private Timer timer = null;

    public ProgressBar() {
        this.message.setHorizontalAlignment(Graphics.HCENTER);
    }

    public int getMaxValue() {
        return this.maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        // The value is clamped only when maxValue is set: with maxValue 0 any value is kept, and
        // negative values are never clamped.
        this.value = this.maxValue > 0 && value > this.maxValue ? this.maxValue : value;
    }

    public void setMessage(String message) {
        this.message.setText(message);
        resetBounds();
    }

    static int getFrame(ProgressBar bar) {
        return bar.frame;
    }

    static void setFrame(ProgressBar bar, int frame) {
        bar.frame = frame;
    }

    protected synchronized void onActivated() {
        this.message.setVisible(true);
        if (this.timer == null) {
            this.timer = new Timer();
            this.timer.schedule(new RefreshTask(this, null), 100L, 100L);
        }
        super.onActivated();
    }

    protected synchronized void onDeactivated() {
        this.message.setVisible(false);
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        super.onDeactivated();
    }

    protected int[] computePreferredSize(Theme theme, int maxWidth, int maxHeight) {
        int textHeight = this.message.getText() == null ? 0
                : this.message.getPreferredComponentSize(theme, maxWidth, maxHeight)[1];
        // The widget takes the full width. Its height is the message height plus twice the bar
        // height plus 4: a 16-pixel message gives 16 + 20 + 4 = 40.
        return new int[] { maxWidth, textHeight + BAR_HEIGHT * 2 + 4 };
    }

    protected void paintContents(Graphics g, Theme theme, int width, int height, boolean focused) {
        int top = 0;
        if (this.message.getText() != null) {
            int textHeight = this.message.getPreferredComponentSize(theme, width, height)[1];
            this.message.paint(g, theme, getOwner(), 0, 0, width, textHeight, false);
            top = textHeight + 4;
        }
        if (this.maxValue > 0) {
            int barWidth = width * 3 / 4;
            int x = (width - barWidth) / 2;
            // maxValue is above 0 here, so the division is safe. A 200-pixel widget gets a
            // 150-pixel bar, and value 30 of 60 fills 148 * 30 / 60 = 74 pixels.
            int filled = (barWidth - 2) * this.value / this.maxValue;
            g.setColor(theme.getBorderColor());
            g.drawRect(x, top, barWidth - 1, BAR_HEIGHT - 1);
            Theme.fillGradient(g, x + 1, top + 1, filled, BAR_HEIGHT - 2, true, Theme.GRADIENT_END[0],
                    Theme.GRADIENT_END[1], 0.8d);
        } else {
            int size = BAR_HEIGHT * 2;
            int x = (width - size) / 2;
            for (int i = 0; i < FRAMES; i++) {
                g.setColor(i == this.frame ? theme.getHighlightTextColor() : theme.getBorderColor());
                // Each arc is 20 degrees wide and sits one 30-degree step further clockwise than
                // the one before, starting at the top: frame 0 spans 80 to 100 degrees, and frame
                // 3 spans -10 to 10 degrees, pointing right.
                g.fillArc(x, top, size, size, 90 - i * 360 / FRAMES - 10, 20);
            }
        }
    }
}
