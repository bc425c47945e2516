package unnamed;

public class CacheConfig {
    /** 索引 */
    public int index;
    /** 分类 */
    public byte kind;
}
