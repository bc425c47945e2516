/*
 * Vertical scrollable list of widgets under optional fixed headers, with one selected item that
 * receives keys and a separate focus index that steers scrolling. Layout is lazy: adding or
 * removing items, or changing the selection, sets layoutDirty. The next paint then calls
 * resetScroll, which rebuilds itemOffsets through isScrollable and layoutItems and keeps the
 * focused item where it was on screen. Key codes -1 and -6 page through pageScroll, which moves
 * the focus with findNextVisible and the selection with findNextFocusable, so only container items
 * ever become selected.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemListView
    extends Widget
{
  private Vector items = new Vector();
  private Vector headers = new Vector();
  /**
   * -1 means nothing is selected; the next paint then selects the first container item, if there
   * is one.
   */
  private int selectedIndex = -1;
  /**
   * Index of the item that scrolling keeps in view, which may be an item that cannot be selected;
   * layoutItems turns -1 into 0.
   */
  private int focusIndex = -1;
  private int padding = 5;
  /**
   * Space between items and between headers, equal to padding.
   */
  private int gap = this.padding;
  private int scrollOffset = 0;
  private int[] itemHeights = null;
  /**
   * Top of each item in list coordinates, plus one last entry for the total content height. For
   * padding 5, no headers and items 30 and 40 high it is [5, 40, 80], since the last item has no
   * gap after it.
   */
  protected int[] itemOffsets = null;
  private int headerHeight = 0;
  private Image background = null;
  /**
   * Set by resetBounds and onSelectionChanged and cleared only in paintContents after resetScroll,
   * so until then isScrollable lays the items out again on every call.
   */
  boolean layoutDirty;
  private SelectionChangeListener changeListener = null;
  
  public void setListener(SelectionChangeListener listener)
  {
    this.changeListener = listener;
  }
  
  protected void onActivated()
  {
    Enumeration enumeration = this.items.elements();
    while (enumeration.hasMoreElements()) {
      ((Widget)enumeration.nextElement()).setVisible(true);
    }
  }
  
  protected void onDeactivated()
  {
    Enumeration enumeration = this.items.elements();
    while (enumeration.hasMoreElements()) {
      ((Widget)enumeration.nextElement()).setVisible(false);
    }
  }
  
  public void addItem(Widget widget)
  {
    resetBounds();
    // Only marks the layout stale; offsets are rebuilt on the next paint or isScrollable call.
    this.items.addElement(widget);
  }
  
  public void removeItem(int index)
  {
    // Negative indexes are ignored, while an index past the end makes Vector throw.
    if (index < 0) {
      return;
    }
    this.items.removeElementAt(index);
    // Removing the selected item clears the selection without an event, and the next paint picks
    // the first container and reports it as coming from -1.
    if (this.selectedIndex == index)
    {
      this.selectedIndex = -1;
    }
    else if (this.selectedIndex > index)
    {
      // An item after the removed one keeps its selection under an index one lower, and
      // onSelectionChanged is called with that pair.
      this.selectedIndex -= 1;
      onSelectionChanged(this.selectedIndex + 1, this.selectedIndex);
    }
    if (this.focusIndex == index)
    {
      this.focusIndex = -1;
    }
    else if (this.focusIndex > index)
    {
      this.focusIndex -= 1;
    }
    resetBounds();
  }
  
  public int getItemCount()
  {
    return this.items.size();
  }
  
  public Widget getItem(int index)
  {
    Widget widget = null;
    if ((index < 0) || (index >= this.items.size())) {
      return null;
    }
    widget = (Widget)this.items.elementAt(index);
    return widget;
  }
  
  public Widget getSelectedItem()
  {
    if (this.selectedIndex < 0) {
      return null;
    }
    return getItem(this.selectedIndex);
  }
  
  protected void paintContents(Graphics g, Theme theme, int width, int height, boolean isActive)
  {
    if (this.selectedIndex == -1)
    {
      this.selectedIndex = findNextFocusable(true, -1);
      if (this.selectedIndex != -1)
      {
        onSelectionChanged(-1, this.selectedIndex);
      }
    }
    if (this.layoutDirty)
    {
      resetScroll();
      this.layoutDirty = false;
    }
    if (isScrollable())
    {
      // The scroll bar spans the area under the headers and measures the content height without
      // them.
      int totalHeight = this.itemOffsets[(this.itemOffsets.length - 1)];
      drawScrollBar(g, 0, this.headerHeight, width, height - this.headerHeight, this.scrollOffset, totalHeight - this.headerHeight);
    }
    int contentWidth = getWidth();
    int headerCount = this.headers.size();
    if (headerCount > 0)
    {
      // Headers are drawn at fixed positions from the top and are not shifted by scrollOffset,
      // each as wide as the inner width and as high as it asks.
      int headerY = this.padding;
      for (int i = 0; i < headerCount; i++)
      {
        Widget header = (Widget)this.headers.elementAt(i);
        int[] size = header.getPreferredComponentSize(theme, getWidth() - this.padding * 2, height);
        header.setVisible(true);
        header.paint(g, theme, super.getOwner(), this.padding, headerY, getWidth() - this.padding * 2, size[1], false);
        headerY += size[1] + this.gap;
      }
    }
    // Items are clipped to the area under the headers, so a scrolled item never draws over them.
    g.setClip(0, this.headerHeight, super.getWidth(), height - this.headerHeight);
    int viewBottom = this.scrollOffset + height;
    Enumeration enumeration = this.items.elements();
    int lastSelectable = -1;
    int[] lastBounds = null;
    // Items and itemOffsets are walked together, which relies on the layout having been rebuilt
    // for the current items.
    for (int i = 0; i < this.itemOffsets.length - 1; i++)
    {
      Widget widget = (Widget)enumeration.nextElement();
      int top = this.itemOffsets[i];
      // Each item's box stops short of the gap that follows it, except the last, which has none.
      int bottom = this.itemOffsets[(i + 1)] - this.gap;
      if (i == this.itemOffsets.length - 2) {
        bottom = this.itemOffsets[(i + 1)];
      }
      // Items wholly below the view or ending above it are hidden. The rest are drawn at top minus
      // scrollOffset, e.g. an item at 120 with scrollOffset 100 draws at y = 20.
      if (top >= viewBottom)
      {
        widget.setVisible(false);
      }
      else if (bottom <= this.scrollOffset - this.headerHeight)
      {
        widget.setVisible(false);
      }
      else
      {
        widget.setVisible(true);
        int itemX = this.padding;
        int itemY = top - this.scrollOffset;
        int itemWidth = contentWidth;
        int itemHeight = bottom - top;
        if (WidgetHost.intersectsClip(g, itemX, itemY, itemWidth, itemHeight))
        {
          boolean selected = i == this.selectedIndex;
          widget.paint(g, theme, super.getOwner(), itemX, itemY, itemWidth, itemHeight, selected);
          if (widget.isSelectable())
          {
            lastSelectable = i;
            lastBounds = new int[] { itemX, itemY, itemWidth, itemHeight };
          }
        }
      }
    }
    // paint the last selectable item again so that it stays on top
    if ((lastSelectable > -1) && (lastBounds != null)) {
      getItem(lastSelectable).paint(g, theme, super.getOwner(), lastBounds[0], lastBounds[1], lastBounds[2], lastBounds[3], this.selectedIndex == lastSelectable);
    }
  }
  
  protected void drawScrollBar(Graphics g, int x, int y, int width, int height, int offset, int total)
  {
    AppController.getTheme().drawScrollBar(g, x, y, width, height, offset, total);
  }
  
  public int getWidth()
  {
    // For a 240-pixel widget with padding 5 and a 6-pixel scroll bar this gives 224.
    int i = super.getWidth() - 2 * this.padding;
    if (isScrollable()) {
      i -= AppController.getTheme().getScrollBarWidth();
    }
    return i;
  }
  
  public synchronized boolean isScrollable()
  {
    int height = getHeight();
    int width = super.getWidth() - 2 * this.padding;
    boolean relaidOut = false;
    Theme theme = AppController.getTheme();
    // A fresh layout first uses the full inner width. If the content then overflows the height, it
    // is laid out again narrower by the scroll bar's width, the room the bar will take. Calling
    // this also ensures itemOffsets exists.
    if ((this.layoutDirty) || (this.itemOffsets == null))
    {
      layoutItems(theme, width, height);
      relaidOut = true;
    }
    if (this.itemOffsets[(this.itemOffsets.length - 1)] > height)
    {
      if (relaidOut) {
        layoutItems(theme, width - theme.getScrollBarWidth(), height);
      }
      return true;
    }
    return false;
  }
  
  public void resetBounds()
  {
    this.layoutDirty = true;
  }
  
  private synchronized void resetScroll()
  {
    // Records how far the focused item's top lies below scrollOffset, so the item can be put back
    // at the same screen position after the rebuild.
    int index = 0;
    int offsetInView = 0;
    if (this.itemOffsets != null)
    {
      index = this.focusIndex >= 0 ? this.focusIndex : 0;
      offsetInView = this.itemOffsets[index] - this.scrollOffset;
    }
    this.itemHeights = null;
    this.itemOffsets = null;
    this.scrollOffset = 0;
    isScrollable();
    // With focus on item 0, the list simply starts at the top.
    if (index != 0)
    {
      this.focusIndex = index;
      // If the focused top was 300 with scrollOffset 250 it sat 50 down, and if relayout moves it
      // to 320, scrollOffset becomes 270. That value is then clamped to 0 through content height
      // minus view height and adjusted so the whole item is in view.
      this.scrollOffset = (this.itemOffsets[index] - offsetInView);
      if (this.scrollOffset > this.itemOffsets[getItemCount()] - getHeight()) {
        this.scrollOffset = (this.itemOffsets[getItemCount()] - getHeight());
      }
      if (this.scrollOffset < 0) {
        this.scrollOffset = 0;
      }
      if (this.itemOffsets[index] < this.scrollOffset) {
        this.scrollOffset = (this.itemOffsets[index] + this.gap);
      }
      if (this.itemOffsets[(index + 1)] > this.scrollOffset + getHeight()) {
        this.scrollOffset = (this.itemOffsets[(index + 1)] - getHeight());
      }
    }
  }
  
  private synchronized void layoutItems(Theme theme, int width, int height)
  {
    int headerCount = this.headers.size();
    if (headerCount > 0)
    {
      // Headers take padding plus each header's height and a gap: two 20-pixel headers give 55,
      // where the items begin. Without headers, items begin at padding.
      this.headerHeight = this.padding;
      for (int i = 0; i < headerCount; i++)
      {
        Widget header = (Widget)this.headers.elementAt(i);
        int[] size = header.getPreferredComponentSize(theme, width, height);
        this.headerHeight += size[1] + this.gap;
      }
    }
    this.itemHeights = new int[this.items.size() + 1];
    this.itemOffsets = new int[this.itemHeights.length];
    int offset = this.headerHeight == 0 ? this.padding : this.headerHeight;
    Enumeration enumeration = this.items.elements();
    int index = 0;
    while (enumeration.hasMoreElements())
    {
      this.itemOffsets[index] = offset;
      int[] size = ((Widget)enumeration.nextElement()).getPreferredComponentSize(theme, width, height);
      this.itemHeights[index] = size[0];
      // No gap follows the last item, so the final offset is the exact content height.
      if (index != this.items.size() - 1) {
        offset += size[1] + this.gap;
      } else {
        offset += size[1];
      }
      index++;
    }
    if (this.focusIndex < 0) {
      this.focusIndex = 0;
    }
    this.itemOffsets[(this.itemOffsets.length - 1)] = offset;
  }
  
  // index to focus next when scrolling by unit pixels, stopping at items beyond the scrolled area
  private int findNextVisible(int index, boolean up, int unit)
  {
    if (up)
    {
      // When up is true the search runs toward higher indexes, to the first item whose bottom
      // passes the view bottom plus unit, or the view top plus unit when index is negative. It
      // returns that item only if it directly follows index and otherwise the one before it. A
      // container met earlier is returned at once, and the last index if nothing passes.
      int viewTop;
      if (index < 0) {
        viewTop = this.scrollOffset;
      } else {
        viewTop = this.scrollOffset + getHeight();
      }
      int limit = viewTop + unit;
      int itemCount = getItemCount();
      for (int current = index + 1; current < itemCount; current++)
      {
        // The selected item is skipped in both directions, so it never stops the search; e.g. with
        // view 0 to 200 and unit 80 the limit is 280, and from index 0 with items ending at 150,
        // 260 and 300, item 2 passes first and 1 is returned.
        if (current != this.selectedIndex)
        {
          if (this.itemOffsets[(current + 1)] > limit)
          {
            if (current - 1 == index) {
              return current;
            }
            return current - 1;
          }
          if (getItem(current).isContainer()) {
            return current;
          }
        }
      }
      return itemCount - 1;
    }
    // Backward mirrors this, comparing item tops with the view top minus unit, and falls back to
    // 0.
    if (index > 0)
    {
      int limit = this.scrollOffset - unit;
      for (int current = index - 1; current >= 0; current--)
      {
        if (current != this.selectedIndex)
        {
          if (this.itemOffsets[current] < limit)
          {
            if (current + 1 == index) {
              return current;
            }
            return current + 1;
          }
          if (getItem(current).isContainer()) {
            return current;
          }
        }
      }
    }
    return 0;
  }
  
  private int findNextFocusable(boolean up, int startIndex)
  {
    // Returns the nearest container after startIndex (up) or before it, or startIndex itself when
    // there is none, so starting from -1 gives the first container or -1.
    int numItems = getItemCount();
    int i;
    if (up)
    {
      i = startIndex + 1;
      while (i < numItems)
      {
        if (getItem(i).isContainer()) {
          return i;
        }
        i++;
      }
    }
    else
    {
      i = startIndex - 1;
      while (i >= 0)
      {
        if (getItem(i).isContainer()) {
          return i;
        }
        i--;
      }
    }
    return startIndex;
  }
  
  private void pageScroll(boolean isNext)
  {
    if (this.itemOffsets == null) {
      isScrollable();
    }
    if (this.items.size() == 0) {
      return;
    }
    int windowTop = 0;
    int windowHeight = getHeight();
    int itemCount = this.itemOffsets[(this.itemOffsets.length - 1)];
    int windowBottom = this.scrollOffset + windowHeight;
    // A page moves at most two fifths of the area under the headers: 100 pixels for a 300-pixel
    // view with 50 pixels of headers.
    int scrollStep = (windowHeight - this.headerHeight) * 2 / 5;
    boolean needFocusMove = false;
    if (isScrollable())
    {
      int oldFocus = this.focusIndex;
      this.focusIndex = findNextVisible(this.focusIndex, isNext, scrollStep);
      Widget widget = getItem(this.focusIndex);
      if (widget != null) {
        needFocusMove = widget.isContainer();
      }
      int offsetDelta;
      // Forward: if the old focused item already runs past the bottom, scroll a full step. If it
      // started below the top and the new one ends inside the view, stay. Otherwise scroll by how
      // far the new item's bottom lies beyond the old one's.
      if (isNext)
      {
        int oldBottom = this.itemOffsets[(oldFocus + 1)];
        if (oldBottom > windowBottom)
        {
          offsetDelta = scrollStep;
        }
        else
        {
          int oldTop = this.itemOffsets[oldFocus];
          int newBottom = this.itemOffsets[(this.focusIndex + 1)];
          if ((oldTop > this.scrollOffset) && (newBottom < windowBottom)) {
            offsetDelta = 0;
          } else {
            offsetDelta = newBottom - oldBottom;
          }
        }
      }
      else if (this.itemOffsets[oldFocus] < this.scrollOffset + this.headerHeight)
      {
        offsetDelta = scrollStep;
      }
      else if (this.focusIndex == 0)
      {
        offsetDelta = this.scrollOffset;
      }
      else
      {
        int newFocus = this.itemOffsets[this.focusIndex] - this.gap;
        offsetDelta = this.scrollOffset + this.headerHeight - newFocus;
        if (newFocus >= this.scrollOffset + this.headerHeight) {
          offsetDelta = 0;
        }
      }
      // Capping before the sign flip limits both directions to scrollStep; the result is then
      // clamped between 0 and the content height minus the view height.
      if (offsetDelta > scrollStep) {
        offsetDelta = scrollStep;
      }
      if (!isNext) {
        offsetDelta *= -1;
      }
      this.scrollOffset += offsetDelta;
      if (this.scrollOffset < windowTop) {
        this.scrollOffset = windowTop;
      } else if (this.scrollOffset > itemCount - windowHeight) {
        this.scrollOffset = (itemCount - windowHeight);
      }
    }
    else
    {
      // When nothing scrolls, every page key moves the selection directly.
      needFocusMove = true;
    }
    // The selection follows only onto a container, and the focus then jumps to it.
    if (needFocusMove)
    {
      int oldFocus = this.selectedIndex;
      this.selectedIndex = findNextFocusable(isNext, this.selectedIndex);
      if (this.selectedIndex != oldFocus)
      {
        onSelectionChanged(oldFocus, this.selectedIndex);
        this.focusIndex = this.selectedIndex;
      }
    }
    refresh();
  }
  
  protected void onSelectionChanged(int oldIndex, int newIndex)
  {
    // The hide and show callbacks and the listener run only when a listener is set, while the
    // layout is marked stale and the list refreshed either way. Out-of-range indexes such as -1
    // give null items.
    if (this.changeListener != null)
    {
      Widget oldItem = getItem(oldIndex);
      if (oldItem != null) {
        oldItem.onHide();
      }
      Widget newItem = getItem(newIndex);
      if (newItem != null) {
        newItem.onShow();
      }
      this.changeListener.onSelectionChanged(oldItem, newItem);
    }
    this.layoutDirty = true;
    refresh();
  }
  
  public boolean onKeyPressed(int keyCode)
  {
    // AppConfig.slowKeyRepeat, read by GameCanvas when it schedules key repeat, ends up false only
    // while the selected widget is a FastRepeatWidget.
    AppConfig.slowKeyRepeat = true;
    Widget widget = getItem(this.selectedIndex);
    if (widget != null)
    {
      if ((widget instanceof FastRepeatWidget)) {
        AppConfig.slowKeyRepeat = false;
      } else {
        AppConfig.slowKeyRepeat = true;
      }
      if (widget.onKeyPressed(keyCode)) {
        return true;
      }
    }
    // The selected widget sees the key first; if it does not consume the key, -1 pages back and -6
    // pages forward, and every key is reported as handled.
    if (keyCode == -1) {
      pageScroll(false);
    } else if (keyCode == -6) {
      pageScroll(true);
    }
    return true;
  }
  
  public boolean onKeyRepeated(int keyCode)
  {
    Widget widget = getItem(this.selectedIndex);
    if ((widget != null) && 
      (widget.onKeyRepeated(keyCode))) {
      return true;
    }
    return false;
  }
  
  protected int[] computePreferredSize(Theme theme, int width, int height)
  {
    // A 240 by 320 area gives 230 by 310.
    int innerWidth = width - this.padding * 2;
    int innerHeight = height - this.padding * 2;
    return new int[] { innerWidth, innerHeight };
  }
  
  public boolean isContainer()
  {
    return true;
  }
  
  public boolean isFocusable()
  {
    return true;
  }
}
