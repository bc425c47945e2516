package unnamed;

import java.util.Vector;

/** Orders two elements of a vector, by index, for TileBytes.sortVector. */
public interface Comparator {
    /**
     * Receives indices, not elements; implementations fetch both from v.
     */
    int compare(int a, int b, Vector v);
}
