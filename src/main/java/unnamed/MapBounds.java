/*
 * Holds four integer edges and the ImageDecoder passed at construction.
 */
package unnamed;

public class MapBounds {

    int left;
    int bottom;
    int right;
    int top;
    
    private final ImageDecoder owner;

    public MapBounds(ImageDecoder owner){
        this.owner = owner;
    }
    

}
