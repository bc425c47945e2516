/*
 * Compares two Vector entries, given by index, on their truncated ages; the result is positive
 * when b's age is larger.
 */
package unnamed;

import java.util.Vector;

class AgeComparator implements Comparator {
   AgeComparator() {
   }

   public int compare(int a, int b, Vector v) {
      TileEntry A = (TileEntry)v.elementAt(a);
      TileEntry B = (TileEntry)v.elementAt(b);
      return (int)B.age - (int)A.age;
   }
}
