/*
 * Callback that reports which widget lost the selection and which gained it.
 */
package unnamed;

public interface SelectionChangeListener {
    void onSelectionChanged(Widget previous, Widget current);
}
