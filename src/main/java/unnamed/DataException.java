/*
 * Checked exception that carries a message and the Render it refers to.
 */
package unnamed;

public class DataException extends Exception {
	private final Render sourceRender;

	public DataException(Render sourceRender, String msg) {
		super(msg);
		this.sourceRender = sourceRender;
	}
}
