package unnamed;

public class Bounds2 {

    int left;
    int bottom;
    int right;
    int top;
    
    private final Owner owner;

    public Bounds2(Owner owner){
        this.owner = owner;
    }
    

}
