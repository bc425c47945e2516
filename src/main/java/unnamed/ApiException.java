/*
 * Checked exception that carries a message key and keeps the given MapView.
 */
package unnamed;

public class ApiException extends Exception {
    private final MapView sourceView;
    public ApiException(MapView sourceView, String messageKey) {
        super(messageKey);
        this.sourceView = sourceView;
    }
}
