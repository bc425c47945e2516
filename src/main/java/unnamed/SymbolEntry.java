package unnamed;

public class SymbolEntry {
    public byte type;
    public short symbolId;
    public short symbolSize;
    public int symbolColor;
    public int symbolBackground;
    public int length;
    public short level;
    public String label;

    private final StyleWidget owner;

    public SymbolEntry(StyleWidget owner){
        this.owner = owner;
    }

}
