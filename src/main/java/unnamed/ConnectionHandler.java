package unnamed;

/**
 * Sends requests straight to one server (carrier modes 2 and 4); the
 * dispatcher keeps one per host and port.
 */
public class ConnectionHandler extends BufferedHandler {
	private final String host;
	private final String port;

	public ConnectionHandler(String host, String port) {
		this.host = host;
		this.port = port;
	}

	protected String getServerUrl() {
		return "http://" + host + ":" + port;
	}
}
