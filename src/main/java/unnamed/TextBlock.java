/*
 * Multi-line text widget that wraps its string to the available width and paints it with an
 * optional color, image or plain background, and an optional first-line indent. wrapText splits
 * the text into lines, with null entries marking the gap after a newline. paintContents and
 * computePreferredSize reuse the cached lines until the width changes or setText, setFont,
 * setIndent or resetBounds clears them. paintContents records the painted height, which getHeight
 * then returns instead of the superclass height.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextBlock extends Widget {

	private String text;

	/**
	 * Cached result of wrapText for wrapWidth; null means it must be rebuilt.
	 */
	private String[] lines;
	
	private int wrapWidth;
	
	private int contentHeight;

	private Font font;

	/**
	 * Negative values mean unset: color then falls back to the theme's light color, and no
	 * background is filled.
	 */
	private int color = -1;

	private int backgroundColor = -1;

	private int[] bgPosition = null;

	private boolean bgRepeat = true;

	private double bgScale = 1.0;
	
	/**
	 * Pixels reserved before the first line only; a positive indent also forces left alignment.
	 */
	private int indent = 0;
	
	/**
	 * Width of the last wrapped line, plus the indent when the text fits on one line, since only
	 * the first line is indented.
	 */
	private int lastLineWidth = 0;
	
	private String tag = null;
	
	public String getTag(){
		return this.tag;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public TextBlock() {

	}

	public TextBlock(String text) {
		setText(text);
	}

	/**
	 * Dropping the cached lines here forces the next paint or measure to wrap again.
	 */
	protected void resetBounds() {
		lines = null;
		
		super.resetBounds();
	}
	
	public String getText() {
		return text;
	}

	public synchronized void setText(String text) {
		this.text = text;
		resetBounds();
	}

	public Font resolveFont(Theme theme) {
		if (this.font != null) {
			return this.font;
		} else {
			return theme.getSmallFont();
		}
	}

	public synchronized void setFont(Font font) {
		this.font = font;
		resetBounds();
	}

	private int resolveColor(Theme theme) {
		if (this.color >= 0) {
			return this.color;
		} else {
			return theme.getLightColor();
		}
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setBackgroundImage(boolean bgRepeat, int x, int y, double bgScale) {
		this.bgPosition = new int[] { x, y };
		this.bgRepeat = bgRepeat;
		this.bgScale = bgScale;
	}
	
	protected synchronized void paintContents(Graphics g, Theme theme, int width, int height, boolean focused) {

		String text = this.text;
		
		if (text != null) {

			Font font = resolveFont(theme);
			g.setFont(font);
			int fontHeight = font.getHeight();
			int margin = 0;
			if (getOwner() instanceof LayoutHost) {
				margin = ((LayoutHost) getOwner()).getPadding();
			}

			int halfLeading = fontHeight / 2;
			// Shifting out by the owner's padding and a quarter of the font height lets the
			// background cover the padding and a quarter font height above and below the text
			// area; the shift is undone right after.
			g.translate(-margin, -halfLeading / 2);
			g.setClip(0, 0, width + margin * 2, height + halfLeading);

			// A background image setting wins over a plain background color.
			if (bgPosition != null) {
				Theme.fillGradient(g, 0, 0, width + margin * 2, height + halfLeading, this.bgRepeat, this.bgPosition[0], this.bgPosition[1], this.bgScale);
			} else if (backgroundColor > -1) {
				g.setColor(backgroundColor);
				g.fillRect(0, 0, width + margin * 2, height + halfLeading);
			}
			g.translate(margin, halfLeading / 2);
			g.setClip(0, 0, width, height);

			g.setColor(resolveColor(theme));
			final int step = fontHeight + 2;

			int textY = 0;

			int align = getHorizontalAlignment();
			
			if(this.indent > 0){
				align = Graphics.LEFT;
			}
			
			int anchor = align | Graphics.TOP;

			int textX;
			if (align == Graphics.LEFT) {
				textX = 0;
			} else if (align == Graphics.HCENTER) {
				textX = width / 2;
			} else {
				textX = width;
			}

			// Rewraps only when the cache was cleared or the width differs from the one last
			// wrapped.
			if (lines == null || wrapWidth != width) {
				lines = wrapText(font, text, width, indent);
				wrapWidth = width;
				
				lastLineWidth = font.stringWidth(lines[lines.length - 1]);
				if(lines.length == 1) {
					lastLineWidth += indent;
				}
			}

			int clipY = g.getClipY();
			int clipBottom = clipY + g.getClipHeight();
			// Lines outside the clip are skipped but still advance textY, so contentHeight always
			// covers the whole text. With a 12-pixel font, each line adds 14 and each newline gap
			// adds 6.
			for (int i = 0; i < lines.length; ++i) {
				if (lines[i] == null) {
					textY += halfLeading;
				} else {
					if (textY + fontHeight >= clipY && textY <= clipBottom) {
						if(this.indent > 0 && i == 0){
							g.drawString(lines[i], textX + indent, textY, anchor);
						}else{
							g.drawString(lines[i], textX, textY, anchor);
						}
					}
					textY += step;
				}
			}
			contentHeight = textY;
		}
	}

	/**
	 * Wraps like paintContents and returns the widest line and the total height. With a 12-pixel
	 * font, "ab\ncd" gives the lines ab, null and cd, and a height of 14 + 6 + 14 = 34.
	 */
	protected int[] computePreferredSize(Theme theme, int width, int height) {
		int w = 0;
		contentHeight = 0;
		
		if (text != null) {
			Font font = resolveFont(theme);
			
			if (lines == null || wrapWidth != width) {
				lines = wrapText(font, text, width, indent);
				wrapWidth = width;
				lastLineWidth = font.stringWidth(lines[lines.length - 1]);
				if(lines.length == 1) {
					lastLineWidth += indent;
				}
			}
			
			final int fontHeight = font.getHeight();
			final int halfLeading = fontHeight / 2;
			for (int i = 0; i < lines.length; ++i) {
				if (lines[i] == null) {
					contentHeight += halfLeading;
				} else {
					int lineWidth = font.stringWidth(lines[i]);
					if (lineWidth > w) {
						w = lineWidth;
					}
					contentHeight += fontHeight + 2;
				}
			}
		}
		
		return new int[] { w, contentHeight };
	}
	
	public boolean isSingleLine() {
		if(lines==null){
			return false;
		}
		return (lines.length == 1);
	}
	
	/**
	 * Returns exactly targetLines entries, padding with null past the end, or returns null if the
	 * text has not been wrapped yet.
	 */
	public String[] getLines(int targetLines) {
		if (lines == null) {
			return null;
		}
		String[] targetText = new String[targetLines];

		for (int i = 0; i < targetLines; ++i) {
			if(i >= lines.length){
				targetText[i] = null;
			}else{
				targetText[i] = lines[i];
			}
		}
		
		return targetText;
	}

	public int getHeight() {
		if (lines == null) {
			return super.getHeight();
		} else {
			return contentHeight;
		}
	}

	/**
	 * Clears the cached lines only when the indent actually changes, without resetting bounds.
	 */
	public void setIndent(int indent){
		if (this.indent != indent) {
			lines = null;
		}
		this.indent = indent;
	}
	
	public int getLastLineWidth() {
		return lastLineWidth;
	}
	
	/**
	 * Walks the text, measuring the run from pos0 up to the current character. A line ends at '\n'
	 * or '\r', or once the run reaches the wrap width; a wrap is cut at the last space inside the
	 * run, or else one character back. The usable width leaves room for one 'O', and the first
	 * line is narrower by the indent. A '\n' also adds a null entry for a paragraph gap, while
	 * '\r' does not. Returns null for null text; otherwise the last entry is never null.
	 */
	public static String[] wrapText(Font font, String text, int width, int indent) {
		String[] lines = null;
		if (text != null) {
		
			Vector v = new Vector();
		
			int pos0 = 0;
			int pos1 = 0;
			int pos2 = 0;
			int maxWidth = width - font.charWidth('O');
			
			int wrapWidth = maxWidth;
			if(indent > 0){
				wrapWidth -= indent;
			}
			
			char[] chars = text.toCharArray();
			int size = chars.length;
			for (int i = 0; i < size; ++i) {
				boolean isSpace = chars[i] == ' ';
				boolean isHan = false;
				boolean isLine = chars[i] == '\n';
				boolean isPara = chars[i] == '\r';
				boolean isBreak = isLine || isPara;
			
				int lineWidth = font.charsWidth(chars, pos0, i - pos0);

				if(isBreak || lineWidth >= wrapWidth) {
					int pos = isBreak ? i : (pos2 > pos0 ? pos2 : i - 1);
					v.addElement(text.substring(pos0, pos).trim());
					// After the first line the indent no longer narrows the width.
					wrapWidth = maxWidth;
					if (isBreak) {
						pos0 = pos + 1;
						if (isLine) {
							v.addElement(null);
						}
					} else {
						pos0 = pos;
					}
				}
			
				if (isSpace) {
					pos2 = i + 1;
				}
			
				if (isHan) {
					pos2 = pos1 + 1;
				} else {
					pos1 = i;
				}
			}

			// The remainder after the last break always becomes the final line, even when it trims
			// to empty.
			v.addElement(text.substring(pos0).trim());

			lines = new String[v.size()];
			Enumeration e = v.elements();
			int i = 0;
			while (e.hasMoreElements()) {
				lines[i++] = (String) e.nextElement();
			}
		}
		return lines;
	}

}
