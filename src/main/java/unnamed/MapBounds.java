package unnamed;

public class MapBounds {

    int left;
    int bottom;
    int right;
    int top;
    
    private final Owner owner;

    public MapBounds(Owner owner){
        this.owner = owner;
    }
    

}
