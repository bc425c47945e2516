/*
 * Displays a text block, optionally preceded by an icon, as a row that either shows one line or
 * opens to show the full text with a list of child widgets beneath it. Collapsed, it measures and
 * draws only the first line and marks longer text with an ellipsis. Expanded, it draws a frame,
 * the full text and the children. onShow and onHide flip the expanded flag and call resetBounds so
 * the next layout uses the new height, and deactivation hides the contents and collapses the row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ExpandableRow extends Widget
{
    private TextBlock textBlock = null;
    private int depth = -1;
    private ListPanel children = null;
    private ImageItem icon = null;
    private String label = null;
    private String hint = null;
    private Menu menuBar = null;
    private boolean expanded = false;
    /**
     * Horizontal padding in pixels, applied twice around the text and icon and four times across
     * the width of the child list.
     */
    private static int MARGIN = 4;
    /**
     * Vertical gap in pixels, added once to every preferred height and used as the top offset of
     * the text.
     */
    private static int SPACING = 4;

    public ExpandableRow(String s, String label, ImageItem icon, String hint, int depth)
    {
        this.textBlock = new TextBlock(s);
        this.label = label;
        this.icon = icon;
        this.hint = hint;
        this.depth = depth;
    }

    /**
     * The child list is created on first use, so children stays null for a row without children;
     * resetBounds makes the row be measured again.
     */
    public void addChild(Widget component)
    {
        if (children == null) {
            children = new ListPanel();
        }
        children.addChild(component);
        resetBounds();
    }

    /**
     * Width is always the full maxWidth and only the height depends on state. The text indent is
     * set here as a side effect: an icon 16 px wide gives an indent of 16 + 8 = 24, and no icon
     * gives 8.
     */
    protected int[] computePreferredSize(Theme theme, int maxWidth, int maxHeight)
    {
        int menuPx = maxWidth - MARGIN * 2;
        if (icon != null) {
            textBlock.setIndent(icon.getImage().getWidth() + MARGIN * 2);
        }
        else {
            textBlock.setIndent(MARGIN * 2);
        }
        int[] titleSize = textBlock.computePreferredSize(theme, menuPx, maxHeight);
        if (expanded) {
            int totalHeight = titleSize[1];
            if (children != null) {
                int[] mainSize = children.computePreferredSize(theme, menuPx - MARGIN * 2, maxHeight);
                totalHeight += mainSize[1];
            }
            return new int[]{maxWidth, totalHeight + SPACING};
        }
        else {
            // Collapsed single-line text keeps its measured height, while multi-line text is
            // clamped to one small-font line because only its first line is drawn.
            if (textBlock.isSingleLine()) {
                return new int[]{maxWidth, titleSize[1] + SPACING};
            }
            else {
                return new int[]{maxWidth, theme.getSmallFont().getHeight() + SPACING};
            }
        }
    }

    protected void paintContents(Graphics g, Theme theme, int width, int height, boolean enabled)
    {
        int mainX = MARGIN;
        int mainY = SPACING;
        if (icon != null) {
            icon.setAlign(MARGIN);
            int h;
            if (textBlock != null) {
                h = textBlock.resolveFont(theme).getHeight() + SPACING;
            }
            else {
                h = theme.getSmallFont().getHeight() + SPACING;
            }
            icon.setHorizontalAlignment(Graphics.LEFT);
            // Centers the icon within one text line plus spacing: font height 12 and image height
            // 16 give h = 16 and an offset of (16 - 16 + 4) / 2 = 2.
            int v = (h - icon.getImage().getHeight() + SPACING) / 2;
            icon.setYOffset(v);
            icon.paintContents(g, theme, width, h, enabled);
            mainX = icon.getImage().getWidth() + MARGIN * 2;
        }
        int mainW = width;
        int mainH = height;
        if (expanded) {
            drawFrame(g, theme, 0, 0, width, height, enabled);
            textBlock.setIndent(mainX);
            int[] mainSize = textBlock.computePreferredSize(theme, mainW - MARGIN * 2, mainH);
            textBlock.paint(g, theme, super.getOwner(), MARGIN, mainY, mainW - MARGIN * 2, mainSize[1], false);
            if (children != null) {
                // Children start directly below the measured text and are 2 * MARGIN narrower than
                // it.
                int childY = mainY + mainSize[1];
                children.paint(g, theme, super.getOwner(), MARGIN, childY, mainW - MARGIN * 4, mainH, false);
            }
        }
        else {
            String firstLine = textBlock.getLines(1)[0];
            // When more lines follow, the last character of the first line is replaced with "..."
            // to show that the text continues.
            if (!textBlock.isSingleLine()) {
                firstLine = firstLine.substring(0, firstLine.length() - 1) + "...";
            }
            g.drawString(firstLine, mainX + MARGIN, mainY, Graphics.TOP | super.getHorizontalAlignment());
        }
    }

    public void onHide()
    {
        expanded = false;
        resetBounds();
    }

    public void onShow()
    {
        expanded = true;
        resetBounds();
    }

    public boolean isContainer()
    {
        return true;
    }

    protected void onActivated()
    {
        textBlock.setVisible(true);
        if (children != null) {
            children.setVisible(true);
        }
        super.onActivated();
    }

    protected void onDeactivated()
    {
        textBlock.setVisible(false);
        if (children != null) {
            children.setVisible(false);
        }
        // Collapsing here means a row that is deactivated and later reactivated comes back in its
        // short form until onShow is called.
        onHide();
        super.onDeactivated();
    }

    public String getLabel()
    {
        return label;
    }

    public Menu getMenuBar()
    {
        return menuBar;
    }

    public void setMenuBar(Menu menuBar)
    {
        this.menuBar = menuBar;
    }
}
