/*
 * Orders two Vector entries, given by index, as LabelItems by ascending zOrder.
 */
package unnamed;

import java.util.Vector;

class ZOrderComparator implements Comparator {
    public int compare(int a, int b, Vector v) {
        LabelItem aa=(LabelItem)v.elementAt(a);
        LabelItem bb=(LabelItem)v.elementAt(b);
        return aa.zOrder - bb.zOrder; // 根据层次zOrder排序
    }
}
