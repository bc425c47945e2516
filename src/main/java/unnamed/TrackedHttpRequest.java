package unnamed;

/**
 * HTTP request tracked by a key.
 *
 * @see HttpRequest
 */
public class TrackedHttpRequest extends HttpRequest {

  /**
   * Null until setKey is called. This class never reads or checks it otherwise.
   */
  private String key = null;

  /**
   * Gets the key id
   */
  public String getKey() {
    return key;
  }

  /**
   * Sets the key id
   * @param key the key id
   */
  public void setKey(String key) {
    this.key = key;
  }

  /**
   * Creates a new HTTP request.
   *
   * @param appName target application path
   * @param host client host string
   * @param port client port string
   * @param httpMethod "GET" or "POST"
   */
  public TrackedHttpRequest(String appName, String host, String port, String httpMethod) {
    super(appName, host, port, httpMethod);
  }

} /* class TrackedHttpRequest */
