package unnamed;

public class RouteNode {
    public byte type;
    public short rowIndex;
    public short colIndex;
    public int startOffset;
    public int endOffset;
    public int length;
    public short level;
    public String label;

    private final SymbolStyle owner;

    public RouteNode(SymbolStyle owner){
        this.owner = owner;
    }

}
