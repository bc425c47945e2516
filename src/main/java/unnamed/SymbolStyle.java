package unnamed;

public class SymbolStyle {
    public byte type;
    public short symbolId;
    public short symbolSize;
    public int symbolColor;
    public int symbolBackground;
    public int length;
    public short level;
    public String label;

    private final StyleWidget owner;

    public SymbolStyle(StyleWidget owner){
        this.owner = owner;
    }

}
