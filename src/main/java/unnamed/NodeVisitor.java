package unnamed;

public interface NodeVisitor {
	public void visit(Button b);
}
