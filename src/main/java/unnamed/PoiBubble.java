/*
 * Draws a point-of-interest marker whose map position is decoded from a reference string.
 * Unselected, it draws a shared small image anchored bottom-left at the given point. Selected, it
 * draws a triangular tag and a rounded box holding the text, plus an extra ImageItem when that
 * fits, and records in visible whether the bubble was on screen.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PoiBubble {
    /**
     * Integer.MAX_VALUE stays as the position when the no-argument constructor is used.
     */
    private int mapX = Integer.MAX_VALUE;
    private int mapY = Integer.MAX_VALUE;
    private TextBlock text = null;
    private int bubbleHeight = 0;
    
    /**
     * Shared by all bubbles and loaded only once; a load failure is swallowed and leaves the field
     * null.
     */
    private static Image unselectedImage = null;
    private static Image arrowImage = null;
    private ImageItem extraContent = null;
    private ImageItem content = null;
    
    private boolean visible = true;
    
    public PoiBubble() {
    }
    public PoiBubble(String xmlRef, String text) {
        int[] sizeDescart = CoordCodec.decode(xmlRef);
        this.mapX = sizeDescart[0];
        this.mapY = sizeDescart[1];
		this.text = new TextBlock(text);
		try {
			if (PoiBubble.arrowImage == null) {
				PoiBubble.arrowImage = Image.createImage("/poiarrow.png");
			}
			if (PoiBubble.unselectedImage == null) {
				PoiBubble.unselectedImage = Image
						.createImage("/poiunsel.png");
			}
		} catch (Exception e) {
		}
    }
    

    
    public void draw(Graphics g, int x, int y, int w, int h, boolean selected) {
        if (this.text == null) {
            return;
        }
        if (selected) {
            final int bubbleColor = 0x2e496f;
            int color = g.getColor();
            g.setColor(bubbleColor);
            final int tagW = 20;
            // The triangle's tip sits at (x, y) and its base runs from x+20 to x+30 at y-30, so
            // the tag points down at the location.
            int a = x;
            int b = y;
            int c = x + 30;
            int d = y - 30;
            
            int e = x + tagW;
            int f = y - 30;
            
            int tx = x + 25;
            int ty = y - 30;
            
            int paddingX = 16;
            int paddingY = 8;
            Font font = AppController.getTheme().getSmallFont();
            // One-line height is the font height plus 16, for example 12 + 16 = 28.
            this.bubbleHeight = font.getHeight() + 2 * paddingY; 
            
            // Width available for content: for w 240, it is 240 - 40 - 32 = 168.
            final int relativeWidth = w - 2 * tagW - 2 * paddingX;
            boolean extraExist = false;
            int extraHeight = 0;
            int[] extraSize = null;
            if (this.extraContent != null) {
                extraSize = this.extraContent.getPreferredComponentSize(AppController.getTheme(), relativeWidth, h);
                // Extra content wider than the available width is not drawn at all.
                if (extraSize[0] > relativeWidth) {
                    extraExist = false;
                } else {
                    extraExist = true;
                }
            }
            int[] textSize = null;
            // The text gets 10 pixels of slack; if it is still too wide, it is clamped and
            // wrapped, and the height is taken from the wrapped size.
            int textWidth = font.stringWidth(text.getText()) + 10;  
            if (textWidth > relativeWidth) {
            	textWidth = relativeWidth;
                textSize = text.getPreferredComponentSize(AppController.getTheme(), textWidth, h);
                this.bubbleHeight = textSize[1] + 2 * paddingY;
                
            }
            int rectW = 2 * paddingX;
            
            
            if (extraExist) {
                // Box width is the wider of the text and the extra content, plus padding; the
                // extra content adds its height plus one paddingY.
                rectW += Math.max(extraSize[0], textWidth);
                this.bubbleHeight += (extraSize[1] + paddingY);
            } else {
                rectW += textWidth;
            }
            // When the bubble would fall outside the screen bounds, it is marked invisible and
            // nothing is drawn.
            if (x <= - rectW / 2 || x >= w + (rectW - 16) / 2|| y <= 0 ||  y >= h + this.bubbleHeight + 30) {
                this.visible = false;
                return;
            } else {
                this.visible = true;
            }                
           
            
            int rx = tx;
                        
            int ry = ty - this.bubbleHeight;

            
            int rw = rectW;            
            final int rh = this.bubbleHeight;
                        
            // pra is the room to the right of the tag; for w 240 it is 240 - 20 - 145 = 75. A box
            // wider than 150 is shifted so its right edge sits at tx + 75; otherwise it is
            // centered on tx.
            int pra = w - tagW - (w / 2 + 25);
            if (rectW > pra * 2) {
                rx = tx - (rectW  - pra);
            } else {
                rx = tx - rectW / 2;
            }
            g.fillTriangle(a, b, c, d, e, f);
            g.fillRoundRect(rx, ry, rw, rh, paddingY, paddingY);
            text.setColor(0xffffff);
            text.setVisible(true);
            text.paint(g, AppController.getTheme(), AppController.getWidgetHost(), rx + paddingX, ry + paddingY, textWidth,
                   h, true);
            
            if (extraExist) {
            	// The extra content goes below the text, using the wrapped height if the text was
            	// wrapped, and is centered horizontally in the box.
            	ry += paddingY + (textSize == null ? font.getHeight() : textSize[1]);
                this.extraContent.setVisible(true);
                this.extraContent.paint(g, AppController.getTheme(),
                		AppController.getWidgetHost(), rx + (rw - extraSize[0]) / 2, ry,
                        extraSize[0], extraSize[1], true);
                
            } 
            
            // Restores the caller's drawing color that was changed for the bubble fill.
            g.setColor(color);
        } else {
            g.drawImage(PoiBubble.unselectedImage, x, y, Graphics.LEFT
                        | Graphics.BOTTOM);
        }
    }
    
    public final int getMapY() {
        return this.mapY;
    }
    public final int getMapX() {
        return this.mapX;
    }
    
    public final String getText() {
        if (this.text != null) {
            return this.text.getText();
        }
        return null;
    }
    
    public void setExtra(ImageItem imageItem) {
        this.extraContent = imageItem;
    }   
    
    public ImageItem getContent(){
        return this.content;
    }
    public void setContent(ImageItem item){
        this.content = item;
    }
    
    public boolean isVisible() {
        return this.visible;
    }

}
