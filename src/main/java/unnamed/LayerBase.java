package unnamed;

public abstract class LayerBase {
    public byte kind;
    public String label;
    public short period;
    public byte level;
    public boolean enabled;
    public byte mode;
    public byte group;
    /**
     * Starts at 0; only subclasses change it.
     */
    protected int index = 0;
    /** the MapView data source (renderer slot) the layer's tiles come from */
    public byte slot;

    public int getIndex() {
        return this.index;
    }
}
