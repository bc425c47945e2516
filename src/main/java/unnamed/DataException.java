package unnamed;

public class DataException extends Exception {
	private final Render d;

	public DataException(Render d, String msg) {
		super(msg);
		this.d = d;
	}
}
