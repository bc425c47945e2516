package unnamed;

import java.util.Vector;

/** Orders two elements of a vector, by index, for ByteReader2.sortVector. */
public interface Comparator {
    int compare(int a, int b, Vector v);
}
