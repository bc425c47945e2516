package unnamed;

import java.util.Vector;

/**
 * Builds the markup elements that the favourites and history pages are written with
 * (the app's own page markup that TagParser reads).
 */
public class ElementFactory {
	private static ElementFactory instance = null;

	public static synchronized ElementFactory getInstance() {
		if (instance == null) {
			instance = new ElementFactory();
		}
		return instance;
	}

	// <var id val/>
	public MarkupElement createVariable(String id, String value) {
		return new VarNode(id, value);
	}

	// <m id text call args fun> with the child commands inside
	public MarkupElement createCommand(String id, String text, String call, String args, String fun, Vector children) {
		return new Tag("m", id, new String[] { "id", id, "text", text, "call", call, "args", args, "fun", fun }, null, children);
	}

	// <mb df vm om/>: the left-key list, the right key and the centre key
	public MarkupElement createMenu(String df, String vm, String om) {
		return new Tag("mb", null, new String[] { "df", df, "vm", vm, "om", om }, null, null);
	}

	public MarkupElement createTitle(String text) {
		return new Tag("title", null, new String[0], text, null);
	}

	// <f s c>text</f>
	public MarkupElement createText(String size, String text, String color) {
		return new Tag("f", null, new String[] { "s", size, "c", color }, text, null);
	}

	public MarkupElement createFavorite(String icon, String title, String onInfo, String menu, String onMore, Vector children) {
		return new FormTag(icon, title, onInfo, menu, onMore, children);
	}

	public MarkupElement createListItem(String icon, String onInfo, String onMore, String text) {
		return new HeaderTag(icon, onInfo, onMore, text);
	}

	// <input lab var ifn iff l val/>
	public MarkupElement createInputField(String label, String var, String ifn, String iff, String length, String value) {
		return new Tag("input", null, new String[] { "lab", label, "var", var, "ifn", ifn, "iff", iff, "l", length, "val", value }, null, null);
	}

	static class Tag extends MarkupElement {
		private final String name;
		private final String[] attrs;
		private final String text;
		private final Vector children;

		Tag(String name, String label, String[] attrs, String text, Vector children) {
			super(label);
			this.name = name;
			this.attrs = attrs;
			this.text = text;
			this.children = children;
		}

		public void appendTo(StringBuffer sb) {
			sb.append('<').append(name);
			for (int i = 0; i + 1 < attrs.length; i += 2) {
				if (attrs[i + 1] != null) {
					sb.append(' ').append(attrs[i]).append("=\"").append(attrs[i + 1]).append('"');
				}
			}
			if (text == null && children == null) {
				sb.append("/>");
				return;
			}
			sb.append('>');
			if (text != null) {
				sb.append(text);
			}
			if (children != null) {
				for (int i = 0; i < children.size(); i++) {
					((MarkupElement) children.elementAt(i)).appendTo(sb);
				}
			}
			sb.append("</").append(name).append('>');
		}
	}
}
