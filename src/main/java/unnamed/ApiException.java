package unnamed;

public class ApiException extends Exception {
    private final MapView cause;
    public ApiException(MapView resources, String keyResource) {
        super(keyResource);
        this.cause = resources;
    }
}
