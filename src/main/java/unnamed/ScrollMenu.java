/*
 * Implements a vertical menu of Command items with a scrolling window, key navigation and nested
 * submenus. computePreferredSize caches the content width and height, and computeOffsets builds
 * cumulative item y positions. paintContents draws only items that overlap the scroll window, then
 * the open submenu beside the selected item. While a submenu is open each level forwards keys to
 * it, so the deepest open menu handles them. A repeated key -8 fires the selected command through
 * the listener, which is handed down to each submenu as it opens.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * ScrollMenu - a menu that supports scrolling and sub menus.
 */
public class ScrollMenu extends Widget {
    private Vector items = new Vector();
    private int selected = 0;
    private ActionListener commandListener = null;
    private ScrollMenu activeSub = null;
    private ScrollMenu parent = null;

    private int contentHeight = 0;
    private int contentWidth = 0;
    /**
     * offsets[i] is item i's top y, and the last element is the end of the final item. null means
     * stale; the array is rebuilt on the next paint or selection move.
     */
    private int[] offsets = null;
    /**
     * Top of the visible window in offset coordinates; computeOffsets resets it to 1.
     */
    private int scrollY = 2;
    private int padding = 3;

    public ScrollMenu() {
    }

    public ScrollMenu(ActionListener listener) {
        this.commandListener = listener;
    }

    public void addItem(Command item) {
        items.addElement(item);
        // Adding an item invalidates the cached offsets.
        offsets = null;
    }

    public Command getItem(int index) {
        return (Command) items.elementAt(index);
    }

    public boolean containsItem(Command cmd) {
        return items.contains(cmd);
    }

    public Enumeration itemElements() {
        return items.elements();
    }

    protected void onActivated() {
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            Command cmd = (Command) e.nextElement();
            cmd.setVisible(true);
        }
        super.onActivated();
    }

    protected void onDeactivated() {
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            Command cmd = (Command) e.nextElement();
            cmd.setVisible(false);
        }
        // Closing resets the selection and drops the open submenu, so reopening starts at the
        // first item.
        selected = 0;
        activeSub = null;
        super.onDeactivated();
    }

    public int itemCount() {
        return items.size();
    }

    /**
     * Width is the widest item plus 8, and height is the summed item heights plus padding top and
     * bottom. Height is capped at two-thirds of the host height, and width is at least a third of
     * parentW. For example, items totalling 60 with a 90-high host give 66, capped to 60. The
     * cached result drives scrolling in moveSelection.
     */
    protected int[] computePreferredSize(Theme theme, int parentW, int parentH) {
        int w = 0;
        int h = 0;

        Enumeration e = itemElements();
        while (e.hasMoreElements()) {
            Command cmd = (Command) e.nextElement();
            int[] size = cmd.getPreferredComponentSize(theme, parentW, parentH);
            w = Math.max(w, size[0]);
            h += size[1];
        }

        w += 8;

        h += padding * 2;

        WidgetHost host = AppController.getWidgetHost();
        if (host != null && h > (host.getHeight() * 2) / 3) {
            h = (host.getHeight() * 2) / 3;
        }

        if (w < parentW / 3) {
            w = parentW / 3;
        }

        contentHeight = h;
        contentWidth = w;

        return new int[]{w, h};
    }

    public void paintContents(Graphics g, Theme theme, int w, int h, boolean isSelected) {
        try {
            // Offsets are built lazily, so the first paint also resets scrollY to 1.
            if (offsets == null) {
                computeOffsets(theme, w, h);
            }

            int windowH = scrollY + h;

            g.setColor(0x000000);
            g.fillRect(1, 1, w - 1, padding + 1);

            g.translate(0, padding);
            for (int i = 0; i < items.size(); i++) {
                // An item is drawn only when its range overlaps the window. For example, scrollY
                // 30 and h 60 draw an item spanning 20 to 40 but skip one spanning 0 to 20.
                if (offsets[i] < windowH && offsets[i + 1] > scrollY) {
                    Command cmd = (Command) items.elementAt(i);
                    int[] size = cmd.getPreferredComponentSize(theme, w, h);
                    // The translate is undone right after painting, so each item paints at its own
                    // origin and the next offset stays correct.
                    g.translate(0, offsets[i] - scrollY);
                    cmd.paintContents(g, theme, w, size[1], i == selected);
                    g.translate(0, -offsets[i] + scrollY);
                }
            }
            g.translate(0, -padding);

            g.setColor(0x000000);
            g.fillRect(1, h - padding, w - 1, h - 1);
            g.setColor(0x143e7f);
            g.drawRect(0, 0, w - 1, h - 1);

            if (activeSub != null) {
                int tx;
                int ty;

                int[] subSize = activeSub.getPreferredComponentSize(theme, w, h);

                Command selectedItem = getItem(selected);
                WidgetHost host = AppController.getWidgetHost();
                // The submenu starts to the right of the menu at the selected item's height. It is
                // then shifted left or up by however far it would overflow the host width or the
                // canvas height less one item height.
                tx = selectedItem.getX() + contentWidth;
                ty = offsets[selected] - scrollY;
                int oversize = host.getWidth() - g.getTranslateX() - tx - subSize[0];
                if (oversize < 0) {
                    tx += oversize;
                }
                oversize = host.getCanvasHeight() - theme.getItemHeight() - g.getTranslateY() - ty - subSize[1];
                if (oversize < 0) {
                    ty += oversize;
                }

                g.translate(tx, ty);
                g.setClip(0, 0, subSize[0], subSize[1]);
                activeSub.paintContents(g, theme, subSize[0], subSize[1], true);
                g.translate(-tx, -ty);
            }
        } catch (Exception ex) {
            // Painting errors are printed and not passed to the caller.
            ex.printStackTrace();
        }
    }

    private void computeOffsets(Theme theme, int w, int h) {
        int y = 1;
        scrollY = 1;
        Command cmd = null;
        offsets = new int[items.size() + 1];
        offsets[0] = y;
        for (int i = 0; i < items.size(); i++) {
            cmd = (Command) items.elementAt(i);
            int[] size = cmd.getPreferredComponentSize(theme, w, h);
            y += size[1];
            offsets[i + 1] = y;
        }
    }

    public void setListener(ActionListener listener) {
        this.commandListener = listener;
    }

    /**
     * Key -6 moves the selection down and -1 moves it up. -2 closes this submenu when it has a
     * parent, and -5 opens the selected item's submenu. -8 highlights the item and marks the host
     * menu open. Any other key returns false.
     */
    public boolean onKeyPressed(int keyCode) {
        if (activeSub == null) {
            if (keyCode == -6) {
                moveSelection(true);
                return true;
            } else if (keyCode == -1) {
                moveSelection(false);
                return true;
            } else if (keyCode == -2) {
                if (getParent() != null) {
                    // Clearing the parent's activeSub returns key handling to the parent menu; a
                    // root menu consumes -2 without closing.
                    getParent().activeSub = null;
                    setParent(null);
                    setVisible(false);
                }
                return true;
            } else if (keyCode == -5) {
                Command selectedItem = getItem(selected);
                if (selectedItem.hasSubMenu()) {
                    activeSub = selectedItem.getSubMenu();
                    activeSub.setParent(this);
                    activeSub.setListener(commandListener);
                    activeSub.setVisible(true);
                }
                return true;
            } else if (keyCode == -8) {
                getItem(selected).setHighlighted(true);
                AppController.getWidgetHost().setMenuOpen(true);
                return true;
            }
            return false;
        } else {
            return activeSub.onKeyPressed(keyCode);
        }
    }

    /**
     * A repeated -8 completes the choice: it opens the item's submenu or closes the host menu and
     * notifies the listener.
     */
    public boolean onKeyRepeated(int keyCode) {
        if (activeSub == null) {
            if (keyCode == -8) {
                Command selectedItem = getItem(selected);
                selectedItem.setHighlighted(false);
                if (selectedItem.hasSubMenu()) {
                    activeSub = selectedItem.getSubMenu();
                    activeSub.setParent(this);
                    activeSub.setListener(commandListener);
                    activeSub.setVisible(true);
                } else {
                    AppController.getWidgetHost().setMenuOpen(false);
                    if (commandListener != null) {
                        commandListener.onCommand(selectedItem);
                    }
                }
                return true;
            }
            return false;
        } else {
            return activeSub.onKeyRepeated(keyCode);
        }
    }

    /**
     * Moves with wrap-around, skipping disabled items and "-" separators. If no other item
     * qualifies, the loop returns to its start and the selection is unchanged. It then scrolls so
     * the item is in view.
     */
    private void moveSelection(boolean down) {
        int i;
        Command selectedItem;
        if (down) {
            i = selected;
            for (;;) {
                i++;
                if (i >= itemCount()) {
                    i = 0;
                }
                if (i == selected) {
                    break;
                }
                selectedItem = getItem(i);
                if (selectedItem.isEnabled() && !"-".equalsIgnoreCase(selectedItem.getLabel())) {
                    break;
                }
            }
            selected = i;
        } else {
            i = selected;
            for (;;) {
                i--;
                if (i < 0) {
                    i = itemCount() - 1;
                }
                if (i == selected) {
                    break;
                }
                selectedItem = getItem(i);
                if (selectedItem.isEnabled() && !"-".equalsIgnoreCase(selectedItem.getLabel())) {
                    break;
                }
            }
            selected = i;
        }
        if (offsets == null) {
            // Sizes and offsets are rebuilt from the app theme and the cached content size; this
            // also resets scrollY to 1.
            computePreferredSize(AppController.getTheme(), contentWidth, contentHeight);
            computeOffsets(AppController.getTheme(), contentWidth, contentHeight);
        }
        int selectedY = offsets[selected];
        int itemY = offsets[selected + 1];
        int windowH = scrollY + contentHeight;
        // A bottom edge past the window scrolls down by the overshoot. For example, scrollY 1,
        // contentHeight 60 and an item ending at 70 give scrollY 10. A top edge above the window
        // aligns to it.
        if (itemY >= windowH) {
            scrollY += itemY - windowH;
        } else if (selectedY <= scrollY) {
            scrollY = selectedY;
        }
    }

    public boolean onKeyReleased(int keyCode) {
        // Key releases run through the same handling as presses.
        return onKeyPressed(keyCode);
    }

    public void onPointerReleased(int pressX, int pressY) {
        super.onPointerReleased(pressX, pressY);
    }

    public void onPointerPressed(int pressX, int pressY) {
        super.onPointerPressed(pressX, pressY);
    }

    public void onPointerDragged(int pressX, int pressY) {
        super.onPointerDragged(pressX, pressY);
    }

    public ScrollMenu getParent() {
        return parent;
    }

    public void setParent(ScrollMenu parent) {
        this.parent = parent;
    }

}
