/*
 * Writes a form element into a StringBuffer as markup text. appendTo emits the optional icon
 * attribute and then the t, onfo, m and om attributes in a fixed order. It then either wraps the
 * child elements in order between an opening tag and </form>, or closes the tag with /> when there
 * are no children.
 */
package unnamed;

import java.util.Vector;

/**
 * 表单标签类
 */
class FormTag extends MarkupElement {
	private String icon = null;
	private String title = null; // 标题
	private String onInfo = null;
	private String menu = null; // 菜单
	private String onMore = null;
	private Vector children = null;

	/**
	 * 构造函数
	 * 
	 * @param icon
	 *            String
	 * @param title
	 *            String
	 * @param onInfo
	 *            String
	 * @param menu
	 *            String
	 * @param onMore
	 *            String
	 * @param children
	 *            Vector
	 */
	public FormTag(String icon, String title, String onInfo, String menu,
			String onMore, Vector children) {
		// The form passes no value to the parent; everything it writes comes from the fields
		// below.
		super(null);
		this.icon = icon;
		this.title = title;
		this.onInfo = onInfo;
		this.menu = menu;
		this.onMore = onMore;
		this.children = children;
	}

	/**
	 * 判断是否有子元素
	 * 
	 * @return boolean
	 */
	private boolean hasChildren() {
		// Only null counts as "no children", so a non-null empty vector still produces an open tag
		// followed directly by </form>.
		return children != null;
	}

	/**
	 * 将表单标签追加到字符串缓冲区
	 */
	public void appendTo(StringBuffer buffer) {
		buffer.append("<form");
		if (icon != null) {
			buffer.append(" icon=\"").append(icon).append("\"");
		}
		buffer.append(" t=\"").append(title).append("\" ");
		buffer.append("onfo=\"").append(onInfo).append("\" ");
		buffer.append("m=\"").append(menu).append("\" ");
		buffer.append("om=\"").append(onMore).append("\"");
		if (hasChildren()) {
			buffer.append(">");
			MarkupElement child;
			for (int i = 0; i < children.size(); i++) {
				child = (MarkupElement) children.elementAt(i);
				child.appendTo(buffer);
			}
			buffer.append("</form>");
		} else {
			buffer.append("/>");
		}
	}
}
