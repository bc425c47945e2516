/*
 * A radio-button group that keeps two indices: the chosen option and a highlighted cursor row.
 * Keys move the cursor or the choice, and a tap sets both at once. Layout stacks the label over
 * one row per option, and painting and tap hit-testing use the same row height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A label over a list of options, one of them chosen (radio buttons). UP/DOWN move the cursor through the
 * options (and past the ends to the next widget), FIRE or LEFT/RIGHT choose.
 */
public class ChoiceField extends Widget {
    private static final int GAP = 3;
    private final TextBlock label = new TextBlock();
    private final Vector options = new Vector();
    /**
     * With no options both indices stay 0, because setSelectedIndex ignores any index outside the
     * option list.
     */
    private int selectedIndex = 0;
    private int cursor = 0;

    public void setLabel(String text) {
        this.label.setText(text);
        resetBounds();
    }

    public void addOption(String option) {
        this.options.addElement(option);
        resetBounds();
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setSelectedIndex(int index) {
        if (index >= 0 && index < this.options.size()) {
            this.selectedIndex = index;
            this.cursor = index;
        }
    }

    public boolean isContainer() {
        return true;
    }

    public boolean isFocusable() {
        return true;
    }

    /**
     * The embedded label is shown only while this widget is active.
     */
    protected void onActivated() {
        this.label.setVisible(true);
        super.onActivated();
    }

    protected void onDeactivated() {
        this.label.setVisible(false);
        super.onDeactivated();
    }

    private int rowHeight(Theme theme) {
        return theme.getSmallFont().getHeight() + GAP;
    }

    protected int[] computePreferredSize(Theme theme, int maxWidth, int maxHeight) {
        int labelHeight = this.label.getPreferredComponentSize(theme, maxWidth, maxHeight)[1];
        // Always takes the full offered width; for a 15 px label, a 12 px font and 3 options the
        // height is 15 + 3 * 15 + 3 = 63.
        return new int[] { maxWidth, labelHeight + this.options.size() * rowHeight(theme) + GAP };
    }

    protected void paintContents(Graphics g, Theme theme, int width, int height, boolean focused) {
        int labelHeight = this.label.getPreferredComponentSize(theme, width, height)[1];
        this.label.paint(g, theme, getOwner(), 0, 0, width, labelHeight, false);
        Font font = theme.getSmallFont();
        int row = rowHeight(theme);
        // The ring is 4 px smaller than the font height; the chosen dot sits 2 px inside it, and
        // the text starts at GAP * 2 + mark (14 for a 12 px font).
        int mark = font.getHeight() - 4;
        g.setFont(font);
        for (int i = 0; i < this.options.size(); i++) {
            int y = labelHeight + i * row;
            if (focused && i == this.cursor) {
                g.setColor(theme.getSelectionColor());
                g.fillRect(0, y, width, row);
            }
            g.setColor(theme.getLightColor());
            g.drawArc(GAP, y + 3, mark, mark, 0, 360);
            if (i == this.selectedIndex) {
                g.fillArc(GAP + 2, y + 5, mark - 4, mark - 4, 0, 360);
            }
            g.drawString((String) this.options.elementAt(i), GAP * 2 + mark, y + GAP / 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    public boolean onKeyPressed(int keyCode) {
        // At either end of the list no branch matches and the method returns false, so the key is
        // not consumed and focus can move to the neighbouring widget.
        if (keyCode == -1 && this.cursor > 0) {
            this.cursor--;
        } else if (keyCode == -6 && this.cursor < this.options.size() - 1) {
            this.cursor++;
        } else if (keyCode == -8) {
            this.selectedIndex = this.cursor;
        } else if (keyCode == -2 && this.selectedIndex > 0) {
            this.selectedIndex--;
            this.cursor = this.selectedIndex;
        } else if (keyCode == -5 && this.selectedIndex < this.options.size() - 1) {
            this.selectedIndex++;
            this.cursor = this.selectedIndex;
        } else {
            return false;
        }
        refresh();
        return true;
    }

    public void onPointerPressed(int x, int y) {
        int labelHeight = this.label.getHeight();
        // Java division rounds toward zero, so a tap 5 px above the rows still gives index 0 with
        // 15 px rows; the y >= labelHeight test rejects it. A tap in the trailing gap can give
        // index == size, which is also ignored.
        int index = (y - labelHeight) / rowHeight(AppController.getTheme());
        if (y >= labelHeight && index < this.options.size()) {
            this.selectedIndex = index;
            this.cursor = index;
            refresh();
        }
    }
}
