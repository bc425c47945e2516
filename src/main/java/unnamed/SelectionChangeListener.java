package unnamed;

public interface Listener {
    void onSelectionChanged(Widget previous, Widget current);
}
