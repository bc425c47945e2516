package unnamed;

/**
 * A label or icon queued in LabelPlacer for collision-free placement: its type
 * (1 point label, 2 icon with text grid, 3 text along a path, 4 characters along a path),
 * the style it came from, its state (1 placed) and its drawing order.
 */
public class LabelItem {
    public int layerType;
    public BaseRecord record;
    public TextStyleRecord textStyle;
    /**
     * drawQueued sets 1 once the item is drawn; an item that did not fit keeps its value.
     */
    public int status;
    public Object tag;
    public int zOrder;
}
