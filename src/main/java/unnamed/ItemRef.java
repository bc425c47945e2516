package unnamed;

public class ItemRef {
    /** 索引 */
    public int index;
    /** 分类 */
    public byte kind;
}
