package unnamed;

public interface Listener {
    void onSelectionChanged(Element previous, Element current);
}
