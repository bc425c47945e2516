/*
 * Groups a text block, an image item and a list view with the IconTabBar that owns them.
 * Subclasses and the package reach the fields directly.
 */
package unnamed;

class ViewHolder {
	protected TextBlock text;
	protected ImageItem image;
	protected ItemListView list;

	private final IconTabBar owner;

	public ViewHolder(IconTabBar owner, TextBlock text, ImageItem image,
			ItemListView list) {
		this.owner = owner;
		this.text = null;
		this.image = null;
		this.list = null;
		this.text = text;
		this.image = image;
		this.list = list;
	}
	
}
