package unnamed;

class ViewHolder {
	protected TextBlock text;
	protected ImageBox image;
	protected ItemListView list;

	private final IconTabBar owner;

	public ViewHolder(IconTabBar owner, TextBlock text, ImageBox image,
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
