/*
 * Displays one Image, and its preferred size is the image's size. The image comes from a Storage
 * cache or a resource path through loadImage, or from bytes delivered to onResponse, which caches
 * them in Storage under the key last given to loadImage.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem extends Widget implements ResponseListener {
    protected Image image;
    /**
     * Horizontal draw position, recomputed in paint for center or right alignment and exposed
     * through getX.
     */
    private int align = 0;
    /**
     * -100 marks "not yet computed": the first paint centers the image vertically and keeps that
     * value, for example (40 - 20) / 2 = 10 for h 40 and a 20-pixel image.
     */
    int yOffset = -100;
    private String imageUrl = null;
    
    public ImageItem() {
    }
    public ImageItem(Image image) {
        this.image = image;
        resetBounds();
    }
    
    public Image getImage() {
        return image;
    }   
    public void setImage(Image image) {
        this.image = image;
        resetBounds();
    }
    
    /**
     * A Storage hit decodes the cached bytes; otherwise the string is used as a resource path, and
     * createImage throws IOException if that fails.
     */
    public void loadImage(final String str) throws IOException {
        this.imageUrl = str;
        byte[] cachedBytes = Storage.getInstance().get(str);
        if (cachedBytes != null) {
            image = Image.createImage(cachedBytes, 0, cachedBytes.length);
        }else{  
            image = Image.createImage(str);
        }
        resetBounds();
    }
    
	protected void paintContents(Graphics g, Theme theme, int w, int h,boolean s) {		
		if (image != null) {
			int align = getHorizontalAlignment();
			if (this.yOffset == -100) {
				yOffset = (h - image.getHeight()) / 2;
			}
			if (align != Graphics.LEFT) {
				if (align == Graphics.HCENTER) {
					this.align = (w / 2);
				} else {
					this.align = (w);
				}
			}
			g.drawImage(image, this.align, yOffset, align | Graphics.TOP);

		} else {
			// Placeholder outline whose 5-pixel width matches the 5×5 preferred size used when
			// there is no image.
			g.drawRect(0, 0, 5, h);
		}
	}
	
	protected int[] computePreferredSize(Theme theme, int maxWidth,
			int maxHeight) {
		if (image != null) {
			int w = image.getWidth();
			int h = image.getHeight();

			return new int[] { w, h };
		} else {
			return new int[] { 5, 5 };
		}
	}

    
    public void onCancel() {       
    }

    public void onFailure(int status, String detail) {
    }

    /**
     * If the bytes fail to decode, the current image stays and nothing is cached.
     */
    public void onResponse(byte[] data, String encoding) {
        Image image = null;
        try {
            image = Image.createImage(data, 0, data.length);
        }catch(Exception e) {
            e.printStackTrace();
        }
        if (image != null) {
            setImage(image);
            refresh();
            Storage.getInstance().put(imageUrl, data);
        }
    }

    public int getX() {
        return align;
    }
    public void setAlign(int align) {
		this.align = align;
	}
    public void setYOffset(int yOffset) {
		this.yOffset = yOffset;
	}
    
}
