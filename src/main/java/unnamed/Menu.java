/*
 * Draws a soft-key bar with left, centre and right labels and turns key events into commands for
 * an ActionListener. The left key acts on a ScrollMenu: with one item it fires that item, and with
 * several it expands the menu. The open menu is painted above the bar and receives the keys until
 * the right key collapses it. Pressed flags set in onKeyPressed and cleared in onKeyReleased
 * choose the label colours, and every key event ends with a repaint of the widget host.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu {
    private ScrollMenu items;
    private Command rightKey;
    private Command centerKey;
    private boolean expanded = false;
    private Theme style = AppController.getTheme();
    private boolean leftPressed = false;
    private boolean rightPressed = false;
    private boolean centerPressed = false;
    private ActionListener listener = null;
    /**
     * Shared by all bars and kept once loaded; it stays null while the resource cannot be read.
     */
    private static Image background = null;

    public Menu() {
        this.items = new ScrollMenu();
    }

    public Menu(ActionListener l) {
        this.listener = l;
        this.items = new ScrollMenu(this.listener);
    }

    public void paintBar(Graphics g, int width, int height) {
        String centerStr;
        String rightStr;
        paintBackground(g, 0, 0, width, height);
        String leftStr = "";
        // Left label: the single item's own label, a fixed label for two or more items while
        // collapsed, or empty when there are no items or the menu is open.
        if (this.items.itemCount() == 1) {
            leftStr = this.items.getItem(0).getLabel();
        } else if (this.items.itemCount() >= 2 && !this.expanded) {
            leftStr = "更多";
        }
        if (this.expanded) {
            rightStr = "取消";
        } else if (this.rightKey != null) {
            rightStr = this.rightKey.getLabel();
        } else {
            rightStr = "";
        }
        // While expanded, the right and centre keys show fixed cancel and confirm labels instead
        // of the assigned commands.
        if (this.expanded || this.centerKey == null) {
            centerStr = this.expanded ? "确定" : "";
        } else {
            centerStr = this.centerKey.getLabel();
        }
        int labelColor = this.style.getWhiteColor();
        int pressedColor = this.style.getBorderColor();
        int darkestColor = 4276545;
        Font labelFont = this.style.getSmallBoldFont();
        g.setFont(labelFont);
        // Labels are inset by half the width of a space and centred vertically, then moved down
        // one extra pixel.
        int hpadding = labelFont.charWidth(' ') / 2;
        int ypos = ((height - labelFont.getHeight()) / 2) + 1;
        // A disabled command is drawn in darkestColor; otherwise a pressed key is drawn in the
        // border colour.
        if (this.items.itemCount() == 1 && !this.items.getItem(0).isEnabled()) {
            g.setColor(darkestColor);
        } else {
            g.setColor(this.leftPressed ? pressedColor : labelColor);
        }
        // Anchors 20, 17 and 24 are the Graphics TOP|LEFT, TOP|HCENTER and TOP|RIGHT combinations,
        // which align the three labels to the left edge, the centre and the right edge.
        g.drawString(leftStr, hpadding, ypos, 20);
        if (!this.expanded && this.centerKey != null && !this.centerKey.isEnabled()) {
            g.setColor(darkestColor);
        } else {
            g.setColor(this.centerPressed ? pressedColor : labelColor);
        }
        g.setFont(this.style.getBoldSmallFont());
        int centerYpos = ((height - this.style.getBoldSmallFont().getHeight()) / 2) + 1;
        g.drawString(centerStr, width / 2, centerYpos, 17);
        if (!this.expanded && this.rightKey != null && !this.rightKey.isEnabled()) {
            g.setColor(darkestColor);
        } else {
            g.setColor(this.rightPressed ? pressedColor : labelColor);
        }
        g.setFont(labelFont);
        g.drawString(rightStr, width - hpadding, ypos, 24);
        if (this.expanded) {
            // The open menu is drawn above the bar: the origin moves up by the menu height plus
            // one pixel, the clip is set to the menu size, and the translation is undone
            // afterwards.
            int[] offsets = this.items.getPreferredComponentSize(this.style, width, height);
            g.translate(1, -offsets[1] - 1);
            g.setClip(0, 0, offsets[0], offsets[1]);
            this.items.paintContents(g, this.style, offsets[0], offsets[1], true);
            g.translate(-1, offsets[1] + 1);
        }
    }

    protected void paintBackground(Graphics g, int left, int top, int width, int height) {
        Image bg = loadBackground();
        if (bg != null) {
            g.drawImage(bg, left, top, 20);
        } else {
            // Without the image, the bar is filled with a gradient between the command-bar and
            // focus colours.
            Theme.fillGradient(g, left, top, width, height, true, this.style.getCommandBarColor(), this.style.getFocusColor(), 0.1d);
        }
    }

    private Image loadBackground() {
        if (background == null) {
            try {
                // On IOException the field stays null, so the load is tried again at the next
                // paint.
                background = Image.createImage("/menubar.png");
            } catch (IOException e) {
            }
        }
        return background;
    }

    public void onKeyPressed(int keyCode) {
        if (keyCode == -21) {
            this.leftPressed = true;
        } else if (keyCode == -22) {
            this.rightPressed = true;
        } else if (keyCode == -8) {
            this.centerPressed = true;
        }
        // Collapsed: highlight the command the key would fire. Expanded: presses go to the menu,
        // except the right key, which is handled on release.
        if (!this.expanded) {
            if (keyCode == -8) {
                if (this.centerKey != null) {
                    this.centerKey.setHighlighted(true);
                }
            } else if (keyCode == -21) {
                if (this.items.itemCount() == 1) {
                    this.items.getItem(0).setHighlighted(true);
                }
            } else if (keyCode == -22 && this.rightKey != null) {
                this.rightKey.setHighlighted(true);
            }
        } else if (keyCode != -22) {
            this.items.onKeyPressed(keyCode);
        }
        AppController.getWidgetHost().repaint();
    }

    public void onKeyReleased(int keyCode) {
        if (keyCode == -21) {
            this.leftPressed = false;
        } else if (keyCode == -22) {
            this.rightPressed = false;
        } else if (keyCode == -8) {
            this.centerPressed = false;
        }
        if (!this.expanded) {
            if (keyCode == -8) {
                if (this.centerKey != null) {
                    this.centerKey.setHighlighted(false);
                }
            } else if (keyCode == -21) {
                if (this.items.itemCount() == 1) {
                    this.items.getItem(0).setHighlighted(false);
                }
            } else if (keyCode == -22 && this.rightKey != null) {
                this.rightKey.setHighlighted(false);
            }
        }
        // Commands fire on release, not on press. In the open menu the right key collapses it, and
        // other keys reach the menu through onKeyRepeated.
        if (this.expanded) {
            if (keyCode == -22) {
                collapse();
            } else {
                this.items.onKeyRepeated(keyCode);
            }
        } else if (keyCode == -21) {
            int count = this.items.itemCount();
            // One item fires directly if it is enabled and a listener is set, two or more open the
            // menu, and zero does nothing.
            if (count == 1) {
                if (this.listener != null && this.items.getItem(0).isEnabled()) {
                    this.listener.onCommand(this.items.getItem(0));
                }
            } else if (count > 1) {
                expand();
            }
        } else if (keyCode == -22) {
            if (this.listener != null && this.rightKey != null && this.rightKey.isEnabled()) {
                this.listener.onCommand(this.rightKey);
            }
        } else if (keyCode == -8 && this.listener != null && this.centerKey != null && this.centerKey.isEnabled()) {
            this.listener.onCommand(this.centerKey);
        }
        AppController.getWidgetHost().repaint();
    }

    public void onPointerMoved(int x, int y) {
    }

    private void expand() {
        this.items.setVisible(true);
        this.expanded = true;
    }

    public void collapse() {
        this.items.setVisible(false);
        this.expanded = false;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public ScrollMenu getItems() {
        return this.items;
    }

    /**
     * The listener is not passed to the new menu here; call setListener afterwards if the new menu
     * must deliver commands.
     */
    public void setItems(ScrollMenu items) {
        this.items = items;
    }

    public void setRightKey(Command rightKey) {
        this.rightKey = rightKey;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
        this.items.setListener(listener);
    }

    public ActionListener getListener() {
        return this.listener;
    }

    public Command getRightKey() {
        return this.rightKey;
    }

    public void setCenterKey(Command centerKey) {
        this.centerKey = centerKey;
    }

    public Command getCenterKey() {
        return this.centerKey;
    }
}
