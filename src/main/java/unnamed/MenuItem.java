/*
 * A menu entry built from an optional text block with an optional left icon, and an optional image
 * shown below the text. The children's visibility follows the item's activation.
 * computePreferredSize and paintContents use the same padding layout. When the item is focused,
 * the image's state shows whether the inherited listener is highlighted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuItem extends Widget {
    private TextBlock textPart = null;
    private ImageLink imagePart = null;
    private ImageItem leftIcon = null;
    private String name = null;
    private String hint = null;
    private String action = null;
    private Menu menuBar = null;
    private int padding = 5;

    public MenuItem(String text, ImageItem icon, ImageLink img, String name, String hint, String action) {
        // Only text and image both null are rejected; an empty text string passes this check but
        // creates no text block.
        if (text == null && img == null) {
            throw new IllegalArgumentException(" text == null && img == null is not illegal ");
        }
        if (!(text == null || "".equals(text))) {
            this.textPart = new TextBlock(text);
        }
        this.leftIcon = icon;
        this.imagePart = img;
        this.name = name;
        this.hint = hint;
        this.action = action;
    }

    public boolean isContainer() {
        return true;
    }

    protected void onActivated() {
        if (this.textPart != null) {
            this.textPart.setVisible(true);
        }
        if (this.imagePart != null) {
            this.imagePart.setVisible(true);
        }
        super.onActivated();
    }

    protected void onDeactivated() {
        if (this.textPart != null) {
            this.textPart.setVisible(false);
        }
        if (this.imagePart != null) {
            this.imagePart.setVisible(false);
        }
        super.onDeactivated();
    }

    protected int[] computePreferredSize(Theme style, int availWidth, int availHeight) {
        int[] size = new int[2];
        int[] sz = null;
        // Width adds the text, the icon with a padding on each side, and the image. Height takes
        // the taller of text and icon, then adds the image, one padding between them, and top and
        // bottom padding. With padding 5, a 16x16 icon, 100x12 text and a 150x40 image: width
        // 100+26+150=276, height 16+40+5+10=71.
        int innerWidth = availWidth - (this.padding * 2);
        if (this.textPart != null) {
            int availTextWidth = innerWidth;
            int iconWidth = 0;
            int iconHeight = 0;
            if (this.leftIcon != null) {
                // The text is offered the inner width less the icon and its two paddings, e.g.
                // 190-26=164 for an available width of 200.
                availTextWidth -= (this.padding * 2) + this.leftIcon.getImage().getWidth();
                iconWidth = this.leftIcon.getImage().getWidth();
                iconHeight = this.leftIcon.getImage().getHeight();
            }
            int[] textSize = this.textPart.getPreferredComponentSize(style, availTextWidth, availHeight);
            size[0] = size[0] + textSize[0];
            if (this.leftIcon != null) {
                size[0] = size[0] + (this.padding * 2) + this.leftIcon.getImage().getWidth();
            }
            size[1] = size[1] + Math.max(textSize[1], iconHeight);
        }
        if (this.imagePart != null) {
            int[] imageSize = this.imagePart.getPreferredComponentSize(style, innerWidth, availHeight);
            size[0] = size[0] + imageSize[0];
            size[1] = size[1] + imageSize[1];
            if (this.textPart != null) {
                size[1] = size[1] + this.padding;
            }
        }
        size[1] = size[1] + (this.padding * 2);
        return size;
    }

    protected void paintContents(Graphics g, Theme style, int width, int height, boolean focused) {
        int innerWidth = width - (this.padding * 2);
        if (this.textPart != null) {
            int xpos = this.padding;
            if (this.leftIcon != null) {
                this.leftIcon.setVisible(true);
                this.leftIcon.setHorizontalAlignment(Graphics.LEFT);
                this.leftIcon.paint(g, style, super.getOwner(), this.padding, 0, width, height, focused);
                // The text starts after the icon and a padding on each side of it, e.g. 5*2+16=26.
                xpos = (this.padding * 2) + this.leftIcon.getImage().getWidth();
            }
            if (focused) {
                // The frame is drawn before the text so the text is painted over it.
                drawFrame(g, style, 0, 0, width, height, focused);
            }
            this.textPart.paint(g, style, super.getOwner(), xpos, this.padding, innerWidth - xpos, height, focused);
        }
        if (this.imagePart != null) {
            // The image sits below the text block's height plus two paddings, and the translate is
            // reversed after painting.
            int posY = 0;
            if (this.textPart != null) {
                posY = this.textPart.getHeight() + (this.padding * 2);
            }
            if (focused) {
                // State 2 means focused with a highlighted listener, 1 means focused only, and 0
                // means not focused.
                if (this.listener != null && this.listener.isHighlighted()) {
                    this.imagePart.setState((byte) 2);
                } else {
                    this.imagePart.setState((byte) 1);
                }
            } else {
                this.imagePart.setState((byte) 0);
            }
            g.translate(0, posY);
            this.imagePart.paint(g, style, super.getOwner(), this.padding, 0, width, height - posY, focused);
            g.translate(0, -posY);
        }
    }

    public String getText() {
        return this.textPart != null ? this.textPart.getText() : null;
    }

    public String getName() {
        return this.name;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public Menu getMenuBar() {
        return this.menuBar;
    }

    public void setMenuBar(Menu menuBar) {
        this.menuBar = menuBar;
    }

    public String getHint() {
        return this.hint;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String str) {
        // A block created here copies the item's current visibility, because onActivated only
        // toggles a block that already exists.
        if (this.textPart == null) {
            this.textPart = new TextBlock();
            this.textPart.setVisible(isVisible());
        }
        this.textPart.setText(str);
        resetBounds();
    }
}
