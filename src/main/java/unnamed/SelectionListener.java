package unnamed;

/**
 * Told when the selection of a MenuScreen grid moves to another item.
 */
public interface SelectionListener {
    void onSelect(MenuItem item);
}
