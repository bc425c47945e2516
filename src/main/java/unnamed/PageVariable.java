package unnamed;

public class PageVariable {
    public String name;
    public String address;
    public String phone;

    private final ScreenModel owner;

    public PageVariable(ScreenModel owner){
        this.owner = owner;
    }
}
