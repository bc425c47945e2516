/*
 * Plain record of one symbol's drawing attributes (type, id, size, colours, length, level and
 * label), tied to the SymbolStyle given at construction.
 */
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

    private final SymbolStyle owner;

    public SymbolEntry(SymbolStyle owner){
        this.owner = owner;
    }

}
