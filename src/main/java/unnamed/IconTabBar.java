/*
 * Tab widget whose tabs each pair a text title, an icon and an item list, with the icon and list
 * shown only for the selected tab. Key codes -2 and -5 move the selection one step down or up, and
 * other keys go to the selected tab's list. Switching hides the old tab's list and icon, shows the
 * new ones, reports each list's selected item to the listener, and repaints. Painting lays the
 * headers out in a row, scrolls it sideways so the selected header fits, and draws the selected
 * list below the strip.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class IconTabBar extends Widget
{
	/**
	 * Stays -1 while there are no tabs; the first inserted tab sets it to 0.
	 */
	protected int selectedIndex = -1;
	private Vector tabs = new Vector(4);
	private SelectionChangeListener changeListener = null;

	/**
	 * Only the lists of tabs present at this call receive the listener.
	 */
	public void setListener(SelectionChangeListener listener)
	{
		changeListener = listener;
		int N = tabs.size();
		ViewHolder tabData = null;
		for (int i = 0; i < N; i++)
		{
			tabData = (ViewHolder)tabs.elementAt(i);
			tabData.list.setListener(listener);
		}
	}

	public void addTab(TextBlock title, ImageItem icon, ItemListView content)
	{
		insertTab(title, icon, content, tabs.size());
	}

	public void insertTab(TextBlock title, ImageItem icon, ItemListView content, int index)
	{
		if (title == null || icon == null)
			throw new IllegalArgumentException("must have a title and icon.");
		int N = tabs.size();
		// Out-of-range indexes are clamped to 0..size; for example, index 7 with 3 tabs appends.
		if (index < 0)
			index = 0;
		else if (index > N)
			index = N;
		if (index == N)
			tabs.addElement(new ViewHolder(this, title, icon, content));
		else
			tabs.insertElementAt(new ViewHolder(this, title, icon, content), index);
		if (selectedIndex == -1)
			selectedIndex = 0;
		resetBounds();
	}

	public boolean onKeyPressed(int keyCode)
	{
		int oldSelectedIndex = selectedIndex;
		// At either end the index stays put, yet switchTab still runs with equal old and new
		// indexes.
		if (keyCode == -2)
		{
			if (selectedIndex > 0)
				selectedIndex--;
		}
		else if (keyCode == -5)
		{
			if (selectedIndex < tabs.size() - 1)
				selectedIndex++;
		}
		else
		{
			return ((ViewHolder)tabs.elementAt(selectedIndex)).list.onKeyPressed(keyCode);
		}
		switchTab(oldSelectedIndex, selectedIndex);
		return true;
	}

	public boolean onKeyRepeated(int keyCode)
	{
		return ((ViewHolder)tabs.elementAt(selectedIndex)).list.onKeyRepeated(keyCode);
	}

	protected void onActivated()
	{
		ViewHolder tabData = null;
		int N = tabs.size();
		for (int i = 0; i < N; i++)
		{
			tabData = (ViewHolder)tabs.elementAt(i);
			tabData.text.setVisible(true);
			if (i == selectedIndex)
			{
				tabData.image.setVisible(true);
				tabData.list.setVisible(true);
			}
		}
	}

	protected void onDeactivated()
	{
		ViewHolder tabData = null;
		int N = tabs.size();
		for (int i = 0; i < N; i++)
		{
			tabData = (ViewHolder)tabs.elementAt(i);
			tabData.text.setVisible(false);
			if (i == selectedIndex)
			{
				tabData.image.setVisible(false);
				tabData.list.setVisible(false);
			}
		}
	}

	/**
	 * The old tab is hidden before the new one is shown, so when both indexes match the tab ends
	 * up visible.
	 */
	private void switchTab(int oldIndex, int newIndex)
	{
		((ViewHolder)tabs.elementAt(oldIndex)).list.setVisible(false);
		((ViewHolder)tabs.elementAt(oldIndex)).image.setVisible(false);
		((ViewHolder)tabs.elementAt(newIndex)).list.setVisible(true);
		((ViewHolder)tabs.elementAt(newIndex)).image.setVisible(true);
		if (changeListener != null)
		{
			Widget oldTarget = ((ViewHolder)tabs.elementAt(oldIndex)).list.getSelectedItem();
			Widget newTarget = ((ViewHolder)tabs.elementAt(newIndex)).list.getSelectedItem();
			changeListener.onSelectionChanged(oldTarget, newTarget);
		}
		resetBounds();
		refresh();
	}

	protected int[] computePreferredSize(Theme theme, int constraintWidth, int constraintHeight)
	{
		return (new int[] {constraintWidth, constraintHeight - 6});
	}
	
	protected void paintContents(Graphics g, Theme theme, int currentWidth, int currentHeight, boolean fillBackground)
	{
		int N = tabs.size();
		if (tabs == null || N == 0)
			return;
		int margin = 3;
		int outerPadding = 12;
		int totalWidth = 0;
		int height = 0;
		int xOffset = 0;
		int yOffset = 0;
		int selectedXOffset = 0;
		int tabItemWidth = currentWidth - outerPadding * 2;
		// Column 0 holds each header's width, column 1 its x start within the strip.
		int tabHeadData[][] = new int[N][2];
		ViewHolder tabData = null;
		for (int i = 0; i < N; i++)
		{
			tabHeadData[i][0] = margin;
			tabHeadData[i][1] = totalWidth;
			tabData = (ViewHolder)tabs.elementAt(i);
			int size[] = tabData.text.computePreferredSize(theme, currentWidth, currentHeight);
			// A header is margin, text width and margin; the selected one also adds icon width and
			// margin, and selectedXOffset keeps the text-only part so the icon is drawn after the
			// text. With margin 3, text 40 and icon 16, the width is 65 and the icon sits 46 past
			// the start.
			tabHeadData[i][0] += size[0] + margin;
			yOffset = size[1];
			if (selectedIndex == i)
			{
				selectedXOffset = tabHeadData[i][0];
				size = tabData.image.computePreferredSize(theme, currentWidth, currentHeight);
				tabHeadData[i][0] += size[0] + margin;
				if (size[1] > yOffset)
					yOffset = size[1];
			}
			totalWidth += tabHeadData[i][0];
			// Strip height is the tallest header content plus a margin above and below.
			yOffset += margin * 2;
			if (yOffset > height)
				height = yOffset;
		}

		// If the selected header's right edge passes the visible width, the row scrolls so that
		// edge lines up with it. For example, width 120 gives 96 visible; a header starting at 80
		// and 40 wide gives xOffset 24.
		if (tabHeadData[selectedIndex][1] + tabHeadData[selectedIndex][0] > tabItemWidth || tabHeadData[selectedIndex][0] < 0)
		{
			xOffset = (tabHeadData[selectedIndex][1] + tabHeadData[selectedIndex][0]) - tabItemWidth;
			if (xOffset < 0)
				xOffset = 0;
		}

		g.setColor(0x4684ae);
		g.fillRect(0, 0, currentWidth, height);
		// Each arrow takes one colour when headers lie beyond that edge and the other when none
		// do.
		g.setColor(xOffset > 0 ? 0xff : 0x8080);
		g.fillTriangle(3, height / 2, 9, height / 2 - 3, 9, height / 2 + 3);
		g.setColor(tabHeadData[N - 1][1] + tabHeadData[N - 1][0] - xOffset > tabItemWidth ? 0xff : 0x8080);
		g.fillTriangle(currentWidth - 3, height / 2, currentWidth - 9, height / 2 - 3, currentWidth - 9, height / 2 + 3);
		// Headers are drawn inside the 12-pixel padding and clipped to the strip, keeping them off
		// the arrows.
		g.translate(outerPadding, 0);
		g.setClip(0, 0, currentWidth - outerPadding * 2, height);
		for (int i = 0; i < N; i++)
		{
			// Headers lying wholly outside the visible strip are skipped.
			if (tabHeadData[i][1] - xOffset >= tabItemWidth  || tabHeadData[i][1] + tabHeadData[i][0] - xOffset <= 0)
				continue;
			if (i != selectedIndex)
			{
				tabData = (ViewHolder)tabs.elementAt(i);
				tabData.text.paint(g, theme, getOwner(), tabHeadData[i][1] - xOffset, margin, tabItemWidth, height, false);
			}
			else
			{
				g.setColor(0x565269);
				g.fillRoundRect(tabHeadData[i][1] - xOffset - margin, 0, tabHeadData[i][0], height, margin, margin);
				tabData = (ViewHolder)tabs.elementAt(i);
				tabData.text.paint(g, theme, getOwner(), tabHeadData[i][1] - xOffset, margin, tabItemWidth, height, false);
				tabData = (ViewHolder)tabs.elementAt(i);
				tabData.image.paint(g, theme, getOwner(), (tabHeadData[i][1] - xOffset) + selectedXOffset, margin, tabItemWidth, height, false);
			}
		}

		g.translate(-outerPadding, 0);
		// The clip now covers only the area under the strip, where the panel background and the
		// selected list are drawn.
		g.setClip(0, height, currentWidth, currentHeight - height);
		g.setColor(0x565269);
		g.fillRoundRect(0, 0, currentWidth, currentHeight, 5, 5);
		tabData = (ViewHolder)tabs.elementAt(selectedIndex);
		tabData.list.paint(g, theme, getOwner(), 0, height, currentWidth, currentHeight - height, false);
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
