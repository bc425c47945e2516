/*
 * Single-line input widget that draws an optional TextBlock label above a framed box holding its
 * text. The text is masked with asterisks for password flags, or shown as a formatted number for
 * 10-character phone input. Key presses, pointer presses and activation all open a separate
 * TextInputBox editor seeded with the label, text, length limit and flags, and make it the current
 * display. Changes to the label or text reset the cached bounds so the size is measured again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextField extends Widget {

	protected TextBlock label;
	
	protected String text;
	
	/**
	 * Stored and returned through getListener and setListener.
	 */
	private Menu inputMenu = null;
	
	protected int maxLength = 128;
	
	/**
	 * Constraint bits tested by isPhone and isPassword and handed to the editor.
	 */
	private int flags = 0;

	public String getLabelText() {
		if (label == null) {
			return null;
		}
		return label.getText();
	}
	
	/**
	 * Passing null removes the label; otherwise one TextBlock is created on first use and reused.
	 */
	public void setLabelText(String label) {
		if (label == null) {
			this.label = null;
		} else {
			if (this.label == null) {
				this.label = new TextBlock();
			}
			this.label.setText(label);
		}
		
		resetBounds();
	}
	
	public String getText() {
		// Null text reads as an empty string, so this getter never returns null.
		if (text == null) {
			return "";
		}
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
		resetBounds();
	}

	public boolean isPhone() {
		// True when either of the two lowest flag bits is set.
		return (flags & 3) != 0;
	}

	public boolean isPassword() {
		return (flags & 0x10000) != 0;
	}

	public int getMaxLength() {
		return maxLength;
	}
	
	/**
	 * Rejects zero or negative limits. A shorter limit cuts existing text, so "abcdef" with a
	 * limit of 4 becomes "abcd" and is refreshed; null text has length 0 and is left alone.
	 */
	public void setMaxLength(int maxLength) {
		if (maxLength <= 0) {
			throw new IllegalArgumentException(String.valueOf(maxLength));
		}
		if (maxLength < getTextLength()) {
			text = text.substring(0, maxLength);
			refresh();
		}
		
		this.maxLength = maxLength;
	}
	
	public int getTextLength() {
		int len = 0;
		if (text != null)
			len = text.length();
		return len;
	}

	protected void paintContents(Graphics g, Theme theme, int width, int height, boolean selected) {

		int labelHeight = 0;
		if (label != null) {
			label.setHorizontalAlignment(getHorizontalAlignment());
			// The label is painted at the top with this field's alignment, and its height is taken
			// out of the space left for the frame.
			label.paint(g, theme, getOwner(), 0, 0, width, height, selected);
			labelHeight = label.getHeight();
			height -= labelHeight;
		}
		
		// drawFrame returns the frame inset, and the text sits 2 pixels inside it, clipped to the
		// inner box.
		final int offset = drawFrame(g, theme, 0, labelHeight, width, height, selected);
		
		if (text != null) {
			final int x = offset + 2;
			final int y = labelHeight + offset + 2;
			final int w = width - 2 * offset - 4;
			final int h = height - 2 * offset - 4;
			final int anchor = Graphics.TOP | Graphics.LEFT;
			
			g.clipRect(x, y, w, h);
			g.setColor(theme.getLightColor());
			
			String content = text;
			if (isPassword()) {
				int length = text.length();
				StringBuffer stars = new StringBuffer(length);
				for (int i = 0; i < length; ++i) {
					stars.append('*');
				}
				content = stars.toString();				
			} else if(isPhone()) {
				// Only exactly 10 characters get formatted, so 5551234567 is drawn as (555)
				// 123-4567; other lengths are drawn unchanged.
				if(content.length() == 10) {
					StringBuffer phone = new StringBuffer(15);
					phone.append("(");
					phone.append(content.substring(0, 3));
					phone.append(") ");
					phone.append(content.substring(3, 6));
					phone.append("-");
					phone.append(content.substring(6, 10));
					content = phone.toString();
				}
			}
			
			g.drawString(content, x, y, anchor);			
		}
	}

	protected int[] computePreferredSize(Theme theme, int width, int height) {
		// Height is the small font height plus 8, plus the label's preferred height and a 2-pixel
		// gap; width is always the width offered.
		int fieldHeight = theme.getSmallFont().getHeight();

		fieldHeight += 8;

		if (label != null) {
			fieldHeight += label.computePreferredSize(theme, width, height)[1] + 2;
		}

		return new int[] { width, fieldHeight };
	}
	
	/**
	 * Label visibility follows the field's activation state.
	 */
	protected void onActivated() {
		if (label != null)
			label.setVisible(true);
		super.onActivated();
	}
	
	protected void onDeactivated() {
		if (label != null)
			label.setVisible(false);
		super.onDeactivated();
	}
	
	public boolean isContainer() {
		return true;
	}
	
	public boolean isFocusable() {
		return true;
	}

	public boolean onKeyPressed(int keyCode) {
		// Positive key codes and -21 open the editor; other negative codes go to the superclass.
		if (keyCode > 0 || keyCode == -21) {
			openEditor();
			return true;
		} else {
			return super.onKeyPressed(keyCode);
		}
	}
	
	public void onPointerPressed(int x, int y) {
		openEditor();
	}
	
	public void onActivate() {
			openEditor();
	}
	
	private void openEditor() {
		WidgetHost owner = AppController.getWidgetHost();
		String title = getLabelText();
		String text = getText();
		int maxSize = getMaxLength();
		// The editor receives this field along with its current label, text, limit and flags.
		TextInputBox inputBox = new TextInputBox(owner, this, title, text, maxSize, flags);
		AppController.getDisplay().setCurrent(inputBox);
	}
	
	public Menu getListener() {
		return inputMenu;
	}

	public void setListener(Menu listener) {
		this.inputMenu = listener;
	}
}
