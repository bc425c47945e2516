package unnamed;

class VarNode extends MarkupElement {
	private String value = null;

	public VarNode(String name, String value) {
		super(name);
		this.value = value;
	}

	/**
	 * Writes a self-closing var element; label x and value 5 produce <var id="x" val="5"/>.
	 */
	public void appendTo(StringBuffer sb) {
		sb.append("<var");
		sb.append(" id=\"");
		sb.append(label);
		sb.append("\" ");

		// A null value omits the val attribute, leaving <var id="x" />.
		if (value != null) {
			sb.append("val=\"");
			sb.append(value);
			sb.append("\"");
		}
		sb.append("/>");
	}

}
