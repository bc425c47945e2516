package unnamed;

import java.util.Vector;

class ValueComparator implements Comparator {
   ValueComparator() {
   }

   public int compare(int a, int b, Vector v) {
      SortEntry A = (SortEntry)v.elementAt(a);
      SortEntry B = (SortEntry)v.elementAt(b);
      return (int)B.weight - (int)A.weight;
   }
}
