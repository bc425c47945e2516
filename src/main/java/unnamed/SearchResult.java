package unnamed;

public class SearchResult {
    public String name;
    public String address;
    public String phone;

    private final ScreenModel owner;

    public SearchResult(ScreenModel owner){
        this.owner = owner;
    }
}
