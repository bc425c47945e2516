/*
 * Mutable holder for one map point: integer longitude and latitude, a title, a description, and a
 * normal and a highlight image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class MapMarker {

	private String title = null;

	private Image image = null;
	
	private Image highlightImage = null;
	
	private String description = null;

	/**
	 * Coordinates are plain ints with no scaling applied here; longitude and latitude both start
	 * at 0.
	 */
	private int longitude = 0;
	
	private int latitude = 0;

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the highlightImage
	 */
	public Image getHighlightImage() {
		return highlightImage;
	}

	/**
	 * @param highlightImage the highlightImage to set
	 */
	public void setHighlightImage(Image highlightImage) {
		this.highlightImage = highlightImage;
	}

	public String toString() {
		// Only coordinates and the image are printed, so a fresh marker gives "lng:0 lat:0
		// img:null".
		return "lng:" + longitude + " " + "lat:" + latitude + " " + "img:" + image;
	}

}
