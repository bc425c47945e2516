/*
 * Pair of settings for a cache: a byte limit and a kind code.
 */
package unnamed;

public class CacheConfig {
    /** 字节上限 */
    public int maxBytes;
    /** 分类 */
    public byte kind;
}
