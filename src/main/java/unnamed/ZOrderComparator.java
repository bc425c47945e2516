package unnamed;

import java.util.Vector;

class ZOrderComparator implements Comparator {
    public int compare(int a, int b, Vector type) {
        LabelItem aa=(LabelItem)type.elementAt(a);
        LabelItem bb=(LabelItem)type.elementAt(b);
        return aa.zOrder - bb.zOrder; // 根据层次zOrder排序
    }
}
