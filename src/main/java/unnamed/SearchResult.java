package unnamed;

public class SearchResult {
    public String name;
    public String address;
    public String phone;

    private final SearchForm owner;

    public SearchResult(SearchForm owner){
        this.owner = owner;
    }
}
