/*
 * Lays widgets out in a vertical column, scrolls that column and tracks which widget has the
 * focus. Widgets count as focusable when isContainer returns true. offsets holds the top of each
 * widget plus the total height. It is built lazily by layout, which every painting, focus, scroll
 * and pointer path calls first, and it is dropped by invalidateLayout whenever something changes
 * the size. Keys go first to the command bar when it claims them, then to the focused widget, and
 * only when neither consumes a key do up and down move the focus or scroll the view. Pointer
 * events are turned into coordinates relative to the widget they hit.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A WidgetHost that lays its widgets out top to bottom, scrolls them, moves the focus between the focusable ones
 * and passes keys and taps to the focused widget, soft keys to the soft-key bar.
 */
public class LayoutHost extends WidgetHost {
    protected Widget selectedItem = null;
    private final Vector widgets = new Vector();
    private int padding = 5;
    private int spacing = 2;
    private int scrollPosition = 0;
    private int panelWidth = 0;
    private int panelHeight = 0;
    /**
     * Null means the layout must be measured again; otherwise its length is the widget count plus
     * one.
     */
    private int[] offsets = null;
    /**
     * The width the widgets are measured and painted in. It is the content width, less the scroll
     * bar width when the content is taller than the view.
     */
    private int layoutWidth = 0;

    public void invalidateLayout() {
        this.offsets = null;
    }

    /**
     * Lays out again and repaints.
     */
    public void refreshLayout() {
        invalidateLayout();
        repaint();
    }

    public int getWidth() {
        // A set panel size overrides the canvas size; 0 or less falls back to it.
        return this.panelWidth > 0 ? this.panelWidth : super.getWidth();
    }

    public int getHeight() {
        return this.panelHeight > 0 ? this.panelHeight : super.getHeight();
    }

    /**
     * Width and height the widgets are laid out in; 0 follows the canvas.
     */
    public void setPanelWidth(int width) {
        this.panelWidth = width;
        refreshLayout();
    }

    public void setPanelHeight(int height) {
        this.panelHeight = height;
        refreshLayout();
    }

    public int getContentWidth() {
        return getWidth() - 2 * this.padding;
    }

    public int getPadding() {
        return this.padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
        refreshLayout();
    }

    public int getSpacing() {
        return this.spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        refreshLayout();
    }

    public int getScrollPosition() {
        return this.scrollPosition;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
        repaint();
    }

    public void append(Widget widget) {
        this.widgets.addElement(widget);
        widget.setVisible(true);
        refreshLayout();
    }

    public void removeAll() {
        this.widgets.removeAllElements();
        this.selectedItem = null;
        this.scrollPosition = 0;
        refreshLayout();
    }

    public Enumeration getItems() {
        return this.widgets.elements();
    }

    public int getWidgetCount() {
        return this.widgets.size();
    }

    public int getFocusIndex() {
        return this.selectedItem == null ? -1 : this.widgets.indexOf(this.selectedItem);
    }

    /**
     * Focuses the first focusable widget from index on.
     */
    public void focusItem(int index) {
        // Only focusable widgets (isContainer) are chosen; if none exists from index on, the focus
        // stays where it was.
        for (int i = index; i < this.widgets.size(); i++) {
            if (((Widget) this.widgets.elementAt(i)).isContainer()) {
                changeFocus(i);
                return;
            }
        }
    }

    private void changeFocus(int index) {
        int previous = getFocusIndex();
        Widget widget = (Widget) this.widgets.elementAt(index);
        // Focusing the widget that already has the focus does nothing, so onHide and onShow are
        // not called again.
        if (widget == this.selectedItem) {
            return;
        }
        if (this.selectedItem != null) {
            this.selectedItem.onHide();
        }
        this.selectedItem = widget;
        widget.onShow();
        // The layout is measured again after onHide and onShow, before resize scrolls the new
        // widget into view.
        invalidateLayout();
        resize(previous, index);
    }

    /**
     * Called when the focus has moved from one widget index to another: brings the focused widget into view.
     */
    public void resize(int previous, int current) {
        layout();
        int view = getContentHeight();
        if (current >= 0 && current < this.widgets.size()) {
            // The bottom is checked first and the top second, so a widget taller than the view
            // shows its top. Example: offsets 5, 30, 55, 80, view 50, scroll 0, focus moves to
            // widget 2. Its bottom, 80, exceeds 50, so the scroll becomes 30; its top, 55, is not
            // above 30, so the scroll stays 30.
            if (this.offsets[current + 1] > this.scrollPosition + view) {
                this.scrollPosition = this.offsets[current + 1] - view;
            }
            if (this.offsets[current] < this.scrollPosition) {
                this.scrollPosition = this.offsets[current];
            }
        }
        clampScroll();
        repaint();
    }

    private void clampScroll() {
        // When the content is shorter than the view, max is negative. The second check then brings
        // the scroll to 0, so the order of the two checks matters.
        int max = this.offsets[this.offsets.length - 1] - getContentHeight();
        if (this.scrollPosition > max) {
            this.scrollPosition = max;
        }
        if (this.scrollPosition < 0) {
            this.scrollPosition = 0;
        }
    }

    // offsets[i] is the top of widget i, offsets[n] the total height; a scroll bar takes its margin off the width
    private void layout() {
        // Reuses the cached offsets while the widget count matches; other changes must call
        // invalidateLayout.
        if (this.offsets != null && this.offsets.length == this.widgets.size() + 1) {
            return;
        }
        Theme theme = AppController.getTheme();
        this.layoutWidth = getContentWidth();
        this.offsets = measure(theme, this.layoutWidth);
        // If the first measure overflows the view, the widgets are measured again in a width
        // narrowed by the scroll bar.
        if (this.offsets[this.widgets.size()] > getContentHeight()) {
            this.layoutWidth -= theme.getScrollBarWidth();
            this.offsets = measure(theme, this.layoutWidth);
        }
    }

    private int[] measure(Theme theme, int width) {
        int height = getContentHeight() - 2 * this.padding;
        int[] tops = new int[this.widgets.size() + 1];
        int y = this.padding;
        for (int i = 0; i < this.widgets.size(); i++) {
            tops[i] = y;
            // Element 1 of the preferred size is the height. Example: padding 5, spacing 2, two
            // widgets of height 20 give tops 5 and 27 and a total of 52.
            y += ((Widget) this.widgets.elementAt(i)).getPreferredComponentSize(theme, width, height)[1];
            if (i < this.widgets.size() - 1) {
                y += this.spacing;
            }
        }
        tops[this.widgets.size()] = y + this.padding;
        return tops;
    }

    public void paintContent(Graphics g) {
        layout();
        Theme theme = AppController.getTheme();
        int view = getContentHeight();
        int total = this.offsets[this.offsets.length - 1];
        for (int i = 0; i < this.widgets.size(); i++) {
            int top = this.offsets[i] - this.scrollPosition;
            int bottom = this.offsets[i + 1] - this.scrollPosition;
            // Only widgets that show at least one row inside the view are painted.
            if (bottom > 0 && top < view) {
                Widget widget = (Widget) this.widgets.elementAt(i);
                int height = this.offsets[i + 1] - this.offsets[i];
                // The spacing after each widget, or the bottom padding after the last, is taken
                // off, so each widget paints in its own measured height.
                if (i < this.widgets.size() - 1) {
                    height -= this.spacing;
                } else {
                    height -= this.padding;
                }
                widget.paint(g, theme, this, this.padding, top, this.layoutWidth, height, widget == this.selectedItem);
            }
        }
        if (total > view) {
            theme.drawScrollBar(g, 0, 0, getCanvasWidth() - 1, view, this.scrollPosition, total);
        }
    }

    private boolean forCommandBar(int keyCode) {
        if (!hasCommandBar()) {
            return false;
        }
        // An expanded bar takes every key. Keys -21 and -22 always go to the bar. Key -8 goes to
        // the bar only when it has a centre-key command.
        return this.commandBar.isExpanded() || keyCode == -21 || keyCode == -22
                || (keyCode == -8 && this.commandBar.getCenterKey() != null);
    }

    public void keyPressed(int keyCode) {
        if (forCommandBar(keyCode)) {
            this.commandBar.onKeyPressed(keyCode);
        } else if (this.selectedItem == null || !this.selectedItem.onKeyPressed(keyCode)) {
            // Only when the focused widget does not consume the key do -1 and -6 move the focus up
            // or down.
            if (keyCode == -1) {
                moveFocus(false);
            } else if (keyCode == -6) {
                moveFocus(true);
            }
        }
        repaint();
    }

    public void keyReleased(int keyCode) {
        if (forCommandBar(keyCode)) {
            this.commandBar.onKeyReleased(keyCode);
        } else if (this.selectedItem != null) {
            this.selectedItem.onKeyReleased(keyCode);
        }
        repaint();
    }

    public void keyRepeated(int keyCode) {
        if (forCommandBar(keyCode)) {
            // While the bar is expanded, only repeated -1 and -6 reach it; its other keys are not
            // repeated.
            if (this.commandBar.isExpanded() && (keyCode == -1 || keyCode == -6)) {
                this.commandBar.onKeyPressed(keyCode);
            }
        } else if (this.selectedItem == null || !this.selectedItem.onKeyRepeated(keyCode)) {
            if (keyCode == -1) {
                moveFocus(false);
            } else if (keyCode == -6) {
                moveFocus(true);
            }
        }
        repaint();
    }

    // to the next focusable widget if it is near, else scrolls a part of the view
    private void moveFocus(boolean down) {
        layout();
        int view = getContentHeight();
        // The step is two fifths of the view; a 200-pixel view gives 80.
        int step = view * 2 / 5;
        int current = getFocusIndex();
        int next = -1;
        if (down) {
            for (int i = current + 1; i < this.widgets.size() && next < 0; i++) {
                if (((Widget) this.widgets.elementAt(i)).isContainer()) {
                    next = i;
                }
            }
        } else {
            // With nothing focused, the upward search starts from the last widget.
            for (int i = (current < 0 ? this.widgets.size() : current) - 1; i >= 0 && next < 0; i--) {
                if (((Widget) this.widgets.elementAt(i)).isContainer()) {
                    next = i;
                }
            }
        }
        // The next focusable widget takes the focus only if it starts within one step past the
        // view's edge. Otherwise the view scrolls one step toward it, and the focus stays on the
        // current widget.
        boolean near = next >= 0 && (down ? this.offsets[next] < this.scrollPosition + view + step
                : this.offsets[next + 1] > this.scrollPosition - step);
        if (near) {
            changeFocus(next);
        } else {
            this.scrollPosition += down ? step : -step;
            clampScroll();
        }
    }

    private int widgetAt(int y) {
        layout();
        for (int i = 0; i < this.widgets.size(); i++) {
            // y is in content coordinates. The spacing below a widget counts as part of it. A
            // point in the top padding or past the total height gives -1.
            if (y >= this.offsets[i] && y < this.offsets[i + 1]) {
                return i;
            }
        }
        return -1;
    }

    public void pointerPressed(int x, int y) {
        // Taps are ignored while the command bar is expanded.
        if (hasCommandBar() && this.commandBar.isExpanded()) {
            return;
        }
        int index = widgetAt(y + this.scrollPosition);
        if (index >= 0) {
            Widget widget = (Widget) this.widgets.elementAt(index);
            if (widget.isContainer()) {
                changeFocus(index);
            }
            // A widget that cannot take the focus still receives the tap, in coordinates relative
            // to its own top-left corner.
            widget.onPointerPressed(x - this.padding, y + this.scrollPosition - this.offsets[index]);
        }
        repaint();
    }

    public void pointerDragged(int x, int y) {
        if (this.selectedItem != null) {
            int index = getFocusIndex();
            layout();
            // Drags and releases go to the focused widget even after the pointer has left it, so a
            // press that began on it ends there.
            this.selectedItem.onPointerDragged(x - this.padding, y + this.scrollPosition - this.offsets[index]);
            repaint();
        }
    }

    public void pointerReleased(int x, int y) {
        if (this.selectedItem != null) {
            int index = getFocusIndex();
            layout();
            this.selectedItem.onPointerReleased(x - this.padding, y + this.scrollPosition - this.offsets[index]);
            repaint();
        }
    }
}
