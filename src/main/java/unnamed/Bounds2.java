package unnamed;

public class Bounds2 {

    int left;
    int bottom;
    int right;
    int top;
    
    private final ImageDecoder owner;

    public Bounds2(ImageDecoder owner){
        this.owner = owner;
    }
    

}
